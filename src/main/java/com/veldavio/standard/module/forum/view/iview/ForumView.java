/*
 * Screen side of ForumPresenter, which hands it one page of activities per call.
 */
package com.veldavio.standard.module.forum.view.iview;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.forum.model.entity.ForumBean;

import java.util.List;

public interface ForumView extends IView {
    void showActivityList(List<ForumBean.ActivityBean> activities);
}
