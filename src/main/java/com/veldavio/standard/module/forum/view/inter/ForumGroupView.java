/*
 * Screen side of ForumGroupPresenter, which calls onGroupsLoaded with a group's children.
 */
package com.veldavio.standard.module.forum.view.inter;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.forum.model.entity.ForumBean;
import com.veldavio.standard.module.forum.model.entity.ForumPost;

import java.util.List;

public interface ForumGroupView extends IView {
    void onGroupsLoaded(List<ForumBean.GroupBean> groups);

    void onPostsLoaded(List<ForumPost> posts);
}
