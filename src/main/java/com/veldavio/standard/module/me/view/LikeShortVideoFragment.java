/*
 * Passes "likeShortVideos" to MyListFragment and adds nothing of its own.
 */
package com.veldavio.standard.module.me.view;

/**
 * The page of ThreeTabActivity that lists short videos I liked.
 */
public class LikeShortVideoFragment extends MyListFragment {
    public LikeShortVideoFragment() {
        super("likeShortVideos");
    }
}
