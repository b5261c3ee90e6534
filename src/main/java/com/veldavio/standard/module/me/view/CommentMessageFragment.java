/*
 * Passes "commentMessages" to MyListFragment; all of its behaviour comes from the superclass.
 */
package com.veldavio.standard.module.me.view;

/**
 * The page of ThreeTabActivity that lists comments on my posts.
 */
public class CommentMessageFragment extends MyListFragment {
    public CommentMessageFragment() {
        super("commentMessages");
    }
}
