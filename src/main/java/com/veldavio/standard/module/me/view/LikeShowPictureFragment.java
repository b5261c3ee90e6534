/*
 * Passes "likeShowPictures" to MyListFragment and adds nothing of its own.
 */
package com.veldavio.standard.module.me.view;

/**
 * The page of ThreeTabActivity that lists show pictures I liked.
 */
public class LikeShowPictureFragment extends MyListFragment {
    public LikeShowPictureFragment() {
        super("likeShowPictures");
    }
}
