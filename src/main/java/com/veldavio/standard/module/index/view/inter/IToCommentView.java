/*
 * Callbacks through which upload and posting outcomes reach the comment screen.
 */
package com.veldavio.standard.module.index.view.inter;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.index.model.entity.LeftDelitasBean;
import com.veldavio.standard.module.index.model.entity.RightDetilasBean;

/**
 * The comment and work upload screen: a failed photo upload, and the result of a post comment
 * (afterPostComment) or of a work for a video (postComment).
 */
public interface IToCommentView extends IView {
    void uploadState(boolean uploadSuccess);

    /**
     * Receives the created work as a picture-list entry.
     */
    void postComment(LeftDelitasBean.PictureListBean bean);

    /**
     * Receives the created comment as a comment-list entry.
     */
    void afterPostComment(RightDetilasBean.CommentListBean bean);

    void afterPostCommentFail(String data);

    void postCommentFail(String data);
}
