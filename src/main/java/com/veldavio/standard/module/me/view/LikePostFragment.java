/*
 * Passes "likePosts" to MyListFragment and adds nothing of its own.
 */
package com.veldavio.standard.module.me.view;

/**
 * The page of ThreeTabActivity that lists posts I liked.
 */
public class LikePostFragment extends MyListFragment {
    public LikePostFragment() {
        super("likePosts");
    }
}
