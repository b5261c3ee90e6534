/*
 * Callbacks a presenter uses to give the home video screen its index model, with a first-page
 * flag, and lists of videos.
 */
package com.veldavio.standard.module.index.view.video;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.index.model.entity.IndexModel;
import com.veldavio.standard.module.index.model.entity.Video;

import java.util.List;

/**
 * 主页视频MVP-view
 */
public interface IndexVideoView extends MvpView {

    void showIndexModel(IndexModel indexModel,boolean isFirstPage);

    void showVideos(List<Video> videos);
}
