/*
 * Each public method builds a fresh TaskChain: an async step calls VideoDetailModel with the given
 * arguments, and most add a display step that passes the result to the attached view, skipping it
 * when view is null. They differ in how a JSON failure is handled: the two loads turn it into a
 * null that is still shown, like and favorite wrap it in an IOException, and submitComment and
 * recordPlayTimes only print it. IO and request failures are rethrown from the async step in every
 * method, and the last two call hideLoadingOnMainThread first.
 */
package com.veldavio.standard.module.index.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.index.model.VideoDetailModel;
import com.veldavio.standard.module.index.model.entity.VideoDetail;
import com.veldavio.standard.module.index.view.video.VideoDetailView;
import com.veldavio.standard.module.standard.model.entity.Comment;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Loads a video's detail and comments, and sends like, favorite, comment and play-count actions
 * for VideoDetailView.
 */
public class VideoDetailPresenter extends BasePresenter<VideoDetailView> {
    /**
     * Made once per presenter and used by every chain it starts.
     */
    private VideoDetailModel model;

    public VideoDetailPresenter(VideoDetailView view) {
        // The view is attached before the model is made; each display step reads view and shows
        // nothing when it is null.
        attachView(view);
        model = new VideoDetailModel();
    }

    /**
     * accountId is passed to the model along with videoId. A parse failure shows a null detail.
     */
    public void loadVideoDetail(final int videoId,final int accountId) {
        // 异步加载视频详情
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                VideoDetail detail;
                try {
                    detail = model.loadVideoDetail(videoId,accountId);
                } catch (JSONException e) {
                    detail = null;
                } catch (IOException | RequestException e) {
                    throw e;
                }
                return detail;
            }
        };

        // 展示视频详情
        TaskChain.NextStep<VideoDetail> step2 = new TaskChain.NextStep<VideoDetail>() {
            @Override
            public Object process(VideoDetail detail) {
                if (view != null) {
                    // detail may be null after a parse failure, so showVideoDetail must accept
                    // null.
                    view.showVideoDetail(detail);
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }

    /**
     * Sends a like change through model.likeVideo, with state passed on unchanged, and reports the
     * outcome through showActionResult.
     */
    public void changeDetailPraise(final int videoId, final int accountId, final boolean state) {
        // 异步执行视频操作
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                CommonResult result;
                try {
                    result = model.likeVideo(videoId, accountId, state);
                } catch (JSONException e) {
                    // Wrapping the parse error as IOException sends it down the same path as
                    // network errors, so it is not handed on as a missing result; step2 calls
                    // result.isSuccess without a null check.
                    throw new IOException(e);
                } catch (IOException | RequestException e) {
                    throw e;
                }
                return result;
            }
        };

        // 展示操作结果
        TaskChain.NextStep<CommonResult> step2 = new TaskChain.NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    view.showActionResult(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }

    /**
     * Goes through model.collectVideo and reports through showCollectResult.
     */
    public void changeDetailFavorite(final int videoId, final int accountId, final boolean state) {
        // 异步执行视频收藏
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                CommonResult result;
                try {
                    result = model.collectVideo(videoId, accountId, state);
                } catch (JSONException e) {
                    // Wrapped for the same reason as in changeDetailPraise: step2 reads result
                    // without a null check.
                    throw new IOException(e);
                } catch (IOException | RequestException e) {
                    throw e;
                }
                return result;
            }
        };

        // 展示收藏结果
        TaskChain.NextStep<CommonResult> step2 = new TaskChain.NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    view.showCollectResult(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }

    /**
     * type and detailId pick whose comments are listed, and pageNo the page. A parse failure shows
     * a null comment list.
     */
    public void loadComments(final String type, final int detailId, final int pageNo) {
        // 异步加载视频评论列表
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                List<Comment> list;
                try {
                    list = model.loadComments(type, detailId, pageNo);
                } catch (JSONException e) {
                    list = null;
                } catch (IOException | RequestException e) {
                    throw e;
                }
                return list;
            }
        };

        // 展示评论列表
        TaskChain.NextStep<List<Comment>> step2 = new TaskChain.NextStep<List<Comment>>() {
            @Override
            public Object process(List<Comment> comments) {
                if (view != null) {
                    // comments may be null after a parse failure, so showComments must accept
                    // null.
                    view.showComments(comments);
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }

    /**
     * Sends the comment and shows the new comment id the model returns. A parse failure is only
     * printed, and the view then gets a null id.
     */
    public void submitComment(final CommentRequest request) {
        // 异步提交评论
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                Integer result = null;
                try {
                    result = model.addComment(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException | RequestException e) {
                    e.printStackTrace();
                    // The loading indicator is hidden before rethrowing so a failed submit does
                    // not leave it showing; the name says the hide is carried out on the main
                    // thread.
                    hideLoadingOnMainThread();
                    throw e;
                }
                return result;
            }
        };

        // 展示评论数
        TaskChain.NextStep<Integer> step2 = new TaskChain.NextStep<Integer>() {
            @Override
            public Object process(Integer commentId) {
                if (view != null) {
                    view.showNewCommentId(commentId);
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();

    }

    /**
     * Counts one play of the video through model.recordPlayTimes. The result is ignored and there
     * is no display step, so the view is told nothing on success.
     */
    public void recordPlayTimes(final int videoId){
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                try {
                    model.recordPlayTimes(videoId);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException | RequestException e) {
                    e.printStackTrace();
                    // Same cleanup as in submitComment before the failure is rethrown.
                    hideLoadingOnMainThread();
                    throw e;
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).execute();

    }
}
