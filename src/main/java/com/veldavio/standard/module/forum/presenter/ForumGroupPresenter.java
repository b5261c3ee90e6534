/*
 * Fetches the child groups of one group in a TaskChain and passes the whole list, unpaged, to the
 * view's onGroupsLoaded.
 */
package com.veldavio.standard.module.forum.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.forum.model.ForumModel;
import com.veldavio.standard.module.forum.model.entity.ForumBean;
import com.veldavio.standard.module.forum.view.inter.ForumGroupView;

import java.io.IOException;
import java.util.List;

/**
 * The sub-groups of a forum group, one tab each.
 */
public class ForumGroupPresenter extends BasePresenter<ForumGroupView> {

    public ForumGroupPresenter(ForumGroupView view) {
        attachView(view);
    }

    public void loadGroups(final int groupId) {
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<List<ForumBean.GroupBean>>() {
            @Override
            public List<ForumBean.GroupBean> process(Object cookie) throws IOException, RequestException {
                // groupId is an int, so it goes into the query unencoded; group 7 asks for
                // group/children?groupId=7.
                return ForumModel.getList("group/children?groupId=" + groupId, ForumBean.GroupBean.class);
            }
        }).addNextStep(new TaskChain.NextStep<List<ForumBean.GroupBean>>() {
            @Override
            public Object process(List<ForumBean.GroupBean> groups) {
                // The view gets the list as parsed by getList, with no filtering or reordering
                // here.
                view.onGroupsLoaded(groups);
                return null;
            }
        }).execute();
    }
}
