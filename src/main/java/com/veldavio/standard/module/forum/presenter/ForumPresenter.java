/*
 * Fetches one page of activities from activity/list in a TaskChain and hands it to
 * showActivityList.
 */
package com.veldavio.standard.module.forum.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.forum.model.ForumModel;
import com.veldavio.standard.module.forum.model.entity.ForumBean;
import com.veldavio.standard.module.forum.view.iview.ForumView;

import java.io.IOException;
import java.util.List;

/**
 * The food events, a page at a time.
 */
public class ForumPresenter extends BasePresenter<ForumView> {

    public ForumPresenter(ForumView view) {
        attachView(view);
    }

    public void loadActivities(final int page) {
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<List<ForumBean.ActivityBean>>() {
            @Override
            public List<ForumBean.ActivityBean> process(Object cookie) throws IOException, RequestException {
                // The page goes into pageNo exactly as given, so page 2 asks for
                // activity/list?pageNo=2. This presenter keeps no earlier pages; each call
                // delivers only its own.
                return ForumModel.getList("activity/list?pageNo=" + page, ForumBean.ActivityBean.class);
            }
        }).addNextStep(new TaskChain.NextStep<List<ForumBean.ActivityBean>>() {
            @Override
            public Object process(List<ForumBean.ActivityBean> activities) {
                view.showActivityList(activities);
                return null;
            }
        }).execute();
    }
}
