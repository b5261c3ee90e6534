/*
 * Callbacks for a video channel screen: the loaded videos, and an action's success flag with its
 * message.
 */
package com.veldavio.standard.module.index.view.video;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.index.model.entity.Video;

import java.util.List;

/**
 * 视频频道MVP-view
 */
public interface VideoPageView extends MvpView {

    void showVideos(List<Video> videos);

    void showActionResult(boolean isSuccess, String result);
}
