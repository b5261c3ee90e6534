package com.veldavio.standard.module.standard.view.contract;

import com.veldavio.standard.base.activity.MvpView;

public interface ArticleStatusView extends MvpView {

    /**
     * The new comment's id (0 or -2 on failure), which may be null because it is boxed.
     */
    void showCommentPosted(Integer commentId);

    /**
     * Called once per picture upload with whether it succeeded.
     */
    void showUploadResult(boolean success);
}
