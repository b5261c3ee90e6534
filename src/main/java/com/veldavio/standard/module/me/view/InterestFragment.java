/*
 * Interest page of the tag-picking flow: it keeps the pick in a static field that JobFragment
 * reads later, and moves to page 1 on next.
 */
package com.veldavio.standard.module.me.view;

import java.util.List;

/**
 * 兴趣标签: several may be picked.
 */
public class InterestFragment extends TagFragment {

    public static String selectedTag;

    public InterestFragment(List<String> tags, boolean isEdit) {
        // The last argument is true here and false in the pages that allow one pick.
        super(tags, isEdit, "选择兴趣标签", true);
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
        CompleteInfoActivity.setCurrentPage(1);
    }
}
