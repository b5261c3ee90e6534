/*
 * Tab showing the first page of posts published by the current account, each with cover, name and
 * read count.
 */
package com.veldavio.standard.module.forum.view;

import com.veldavio.standard.module.forum.model.entity.ForumPost;
import com.veldavio.standard.util.UserManager;

/**
 * The posts I published.
 */
public class PublishFragment extends ForumListFragment<ForumPost> {
    public PublishFragment() {
        super(ForumPost.class);
    }

    @Override
    protected String path() {
        // The account id is read at each load, so the tab follows whichever account UserManager
        // holds at that moment.
        return "post/published?pageNo=1&accountId=" + UserManager.getInstance().getAccountId();
    }

    @Override
    protected String cover(ForumPost post) {
        return post.getCoverPicture();
    }

    @Override
    protected String name(ForumPost post) {
        return post.getName();
    }

    @Override
    protected String detail(ForumPost post) {
        return post.getReadNum() + "阅读";
    }
}
