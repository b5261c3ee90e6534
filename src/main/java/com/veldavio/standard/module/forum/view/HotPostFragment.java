/*
 * Tab showing the first page of post/hot, each post with cover, name and read count.
 */
package com.veldavio.standard.module.forum.view;

import com.veldavio.standard.module.forum.model.entity.ForumPost;

/**
 * This week's most read posts.
 */
public class HotPostFragment extends ForumListFragment<ForumPost> {
    public HotPostFragment() {
        super(ForumPost.class);
    }

    @Override
    protected String path() {
        return "post/hot?pageNo=1";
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
        // Read count followed by a fixed suffix.
        return post.getReadNum() + "阅读";
    }
}
