package com.veldavio.standard.module.standard.view.contract;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.standard.model.entity.ArticleDetail;
import com.veldavio.standard.module.standard.model.entity.Comment;

import java.util.List;

public interface ArticleDetailView extends MvpView {

    /**
     * Shows the body of a single article.
     */
    void showArticleDetail(ArticleDetail articleDetail);

    /**
     * The id of the comment just posted, which may be null because it is boxed.
     */
    void showCommentPosted(Integer commentId);

    /**
     * Reports whether an action succeeded, with a message to display.
     */
    void showResult(boolean success, String message);

    void showComments(List<Comment> comments);
}
