/*
 * Screen side of SelectMenuPresenter, which hands it only the latest search's videos.
 */
package com.veldavio.standard.module.forum.view.iview;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.forum.model.entity.DinnerVideo;

import java.util.List;

public interface SelectMenuView extends IView {
    void showVideos(List<DinnerVideo> videos);
}
