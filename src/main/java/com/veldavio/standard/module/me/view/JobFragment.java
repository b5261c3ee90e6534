/*
 * Job page: it keeps its pick in a static field. On next, it copies the interest, age and job
 * picks into the activity's userProfile and asks the activity's presenter to save it.
 */
package com.veldavio.standard.module.me.view;

import java.util.List;

/**
 * 职业: one may be picked; the last page of the first-time flow, which saves the three picks.
 */
public class JobFragment extends TagFragment {

    public static String selectedTag;

    public JobFragment(List<String> tags, boolean isEdit) {
        super(tags, isEdit, "选择职业", false);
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
        // Assumes the host is CompleteInfoActivity; with any other host, this cast throws
        // ClassCastException.
        CompleteInfoActivity activity = (CompleteInfoActivity) getActivity();
        activity.userProfile.setInterestTags(InterestFragment.selectedTag);
        activity.userProfile.setAgeTag(AgeFragment.selectedTag);
        activity.userProfile.setJobTag(selectedTag);
        activity.showLoading("");
        activity.providePresenter().saveUserProfile(activity.userProfile);
    }
}
