/*
 * Only attaches the VideoView2 it is given; it issues no requests of its own.
 */
package com.veldavio.standard.module.index.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.view.interfaces.VideoView2;

/**
 * Presenter of the short-video pager, which plays what its intent hands it.
 */
public class VideoPresenter extends BasePresenter<VideoView2> {

    public VideoPresenter(VideoView2 view) {
        attachView(view);
    }
}
