/*
 * Age page of the tag-picking flow: it keeps one picked tag in a static field and moves the flow
 * to page 2 on next.
 */
package com.veldavio.standard.module.me.view;

import java.util.List;

/**
 * 年龄: one may be picked.
 */
public class AgeFragment extends TagFragment {

    public static String selectedTag;

    public AgeFragment(List<String> tags, boolean isEdit) {
        super(tags, isEdit, "选择年龄", false);
        // Because the field is static, each new AgeFragment clears the earlier pick.
        selectedTag = "";
    }

    @Override
    void select(String tag) {
        selectedTag = tag;
    }

    @Override
    String selected() {
        return selectedTag;
    }

    @Override
    void next() {
        CompleteInfoActivity.setCurrentPage(2);
    }
}
