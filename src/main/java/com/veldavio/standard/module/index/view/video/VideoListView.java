/*
 * Callbacks for a video list screen: a loaded video list, the outcome of a general action, and a
 * follow outcome reported on its own.
 */
package com.veldavio.standard.module.index.view.video;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.index.model.entity.Video;

import java.util.List;

/**
 * 标签
 */
public interface VideoListView extends MvpView {

    void showVideos(List<Video> videos);

    void showActionResult(boolean isSuccess,String result);

    void showFollowResult(boolean isSuccess,String result);
}
