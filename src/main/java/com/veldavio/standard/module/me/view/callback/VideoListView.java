/*
 * View callback through which a presenter delivers a list of Video entities for display.
 */
package com.veldavio.standard.module.me.view.callback;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.index.model.entity.Video;

import java.util.List;

public interface VideoListView extends MvpView {

    void showVideos(List<Video> videos);

}
