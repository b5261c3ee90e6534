/*
 * Callbacks the short-video pager screen receives: empty state, request outcomes, prize lists and
 * a video's detail.
 */
package com.veldavio.standard.module.index.view.interfaces;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.index.model.entity.VideoBean;
import com.veldavio.standard.module.me.model.entity.MyPrizeProfile;

import java.util.List;

/**
 * View of the short-video pager.
 */
public interface VideoView2 extends IView {
    void showEmptyView(boolean show);

    /**
     * pullUpLoad tells whether the result belongs to a pull-up page load.
     */
    void showRequestResult(boolean pullUpLoad, String message, String status);

    void showPrizeList(List<? extends MyPrizeProfile> list);

    void showVideoDetail(VideoBean body);
}
