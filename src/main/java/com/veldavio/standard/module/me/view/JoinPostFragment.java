/*
 * Passes "joinPosts" to MyListFragment and adds nothing else.
 */
package com.veldavio.standard.module.me.view;

/**
 * The page of ThreeTabActivity that lists posts I joined.
 */
public class JoinPostFragment extends MyListFragment {
    public JoinPostFragment() {
        super("joinPosts");
    }
}
