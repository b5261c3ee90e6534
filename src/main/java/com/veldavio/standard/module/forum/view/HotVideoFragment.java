/*
 * Tab showing the first page of video/hot, each video with its cover and name only.
 */
package com.veldavio.standard.module.forum.view;

import com.veldavio.standard.module.forum.model.entity.DinnerVideo;

/**
 * This week's most watched recipe videos.
 */
public class HotVideoFragment extends ForumListFragment<DinnerVideo> {
    public HotVideoFragment() {
        super(DinnerVideo.class);
    }

    @Override
    protected String path() {
        return "video/hot?pageNo=1";
    }

    @Override
    protected String cover(DinnerVideo video) {
        return video.getCoverPicture();
    }

    @Override
    protected String name(DinnerVideo video) {
        return video.getName();
    }

    @Override
    protected String detail(DinnerVideo video) {
        // Videos show no detail here, so the info line stays blank.
        return "";
    }
}
