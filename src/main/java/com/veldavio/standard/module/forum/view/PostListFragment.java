/*
 * Tab showing the first page of posts in one group. The group ids are kept in the arguments
 * Bundle, which survives the fragment being re-created.
 */
package com.veldavio.standard.module.forum.view;

import android.os.Bundle;

import com.veldavio.standard.module.forum.model.entity.ForumPost;

/**
 * The posts of one sub-group of a forum group.
 */
public class PostListFragment extends ForumListFragment<ForumPost> {
    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public PostListFragment() {
        super(ForumPost.class);
    }

    public PostListFragment(int parentGroupId, int groupId) {
        this();
        Bundle arguments = new Bundle();
        arguments.putInt("parentGroupId", parentGroupId);
        arguments.putInt("groupId", groupId);
        setArguments(arguments);
    }

    @Override
    protected String path() {
        // Only groupId is sent. getArguments is null if the fragment was built without the two-id
        // constructor and no arguments were set.
        return "post/list?pageNo=1&groupId=" + getArguments().getInt("groupId");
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
