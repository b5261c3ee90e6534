package com.veldavio.standard.module.index.view.video;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.index.model.entity.VideoDetail;
import com.veldavio.standard.module.standard.model.entity.Comment;

import java.util.List;

/**
 * 视频详情MVP-view
 */
public interface VideoDetailView extends MvpView {

    void showVideoDetail(VideoDetail videoDetail);

    /**
     * The id the server gave a new comment or reply, boxed, so the view must handle null.
     */
    void showNewCommentId(Integer commentId);

    void showComments(List<Comment> comments);

    void showActionResult(boolean isSuccess,String result);

    /**
     * Favorite toggles report through their own callback, so the view can react to them apart
     * from other actions.
     */
    void showCollectResult(boolean isSuccess,String result);
}
