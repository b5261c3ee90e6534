/*
 * Callbacks from ForumPresenter2. Only onCommentAdded and onCardLoaded must be implemented; the
 * rest default to doing nothing, so a screen overrides only what it needs. onCardLoaded,
 * onCommentLoaded and onCommentAdded can each be given null when a request fails.
 */
package com.veldavio.standard.module.forum.view.callback;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.forum.model.entity.DinnerCard;
import com.veldavio.standard.module.index.model.entity.LeftDelitasBean;

/**
 * A dinner card's screen (DinnerCardDetailActivity) or a photo comment's (PhotoDetailActivity);
 * each hears only the answers to its own requests.
 */
public interface DinnerCardView extends IView {
    void onCommentAdded(LeftDelitasBean.CommentListBean comment);

    void onCardLoaded(DinnerCard card);

    default void onLoading() {
    }

    default void onCommentLiked(LeftDelitasBean.CommentListBean comment) {
    }

    default void onCommentDeleted(boolean status, String msg) {
    }

    default void onCommentLoaded(LeftDelitasBean.CommentListBean comment) {
    }

    default void onLoadResult(boolean hasNoData, String msg) {
    }
}
