/*
 * Passes "likeTutorials" to MyListFragment and adds nothing else.
 */
package com.veldavio.standard.module.me.view;

/**
 * The page of ThreeTabActivity that lists tutorials I liked.
 */
public class LikeTutorialFragment extends MyListFragment {
    public LikeTutorialFragment() {
        super("likeTutorials");
    }
}
