/*
 * Loads a category's video list and sends like and favorite changes for a VideoListView, each as a
 * TaskChain whose async step calls VideoModel and whose display step reports to the view only
 * while one is attached. The like and favorite steps turn a JSON failure into an IOException, so
 * it is not passed on as a null result, while the list load shows a null list instead. Every chain
 * is built fresh per call, and IO and request failures are rethrown from the async step unchanged.
 */
package com.veldavio.standard.module.index.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.index.model.VideoModel;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.index.view.video.VideoListView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class VideoListPresenter extends BasePresenter<VideoListView> {
    /**
     * Made once in the constructor and shared by all three request methods.
     */
    private VideoModel model;

    public VideoListPresenter(VideoListView view) {
        attachView(view);
        model = new VideoModel();
    }

    /**
     * categoryId, page and accountId go to the model unchanged. A parse failure reaches the view as
     * a null list, while network and request failures are rethrown from the async step.
     */
    public void loadVideoList(final int categoryId, final int page, final int accountId) {
        // 异步加载视频列表
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                List<Video> list;
                try {
                    list = model.loadCategoryVideos(categoryId, page, accountId);
                } catch (JSONException e) {
                    list = null;
                } catch (IOException | RequestException e) {
                    throw e;
                }
                return list;
            }
        };

        // 展示视频列表
        TaskChain.NextStep<List<Video>> step2 = new TaskChain.NextStep<List<Video>>() {
            @Override
            public Object process(List<Video> videos) {
                if (view != null) {
                    // videos may be null after a parse failure, so showVideos must accept null.
                    view.showVideos(videos);
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }

    /**
     * Goes through model.likeVideo and reports through showActionResult. accountId is passed to the
     * model as given.
     */
    public void changeVideoPraise(final int videoId, final int accountId, final boolean state) {
        // 异步执行视频操作
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                CommonResult result;
                try {
                    result = model.likeVideo(videoId, accountId, state);
                } catch (JSONException e) {
                    // Wrapped as IOException so a parse failure takes the network-error path
                    // instead of reaching result.isSuccess in step2 as a null result.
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
                    // isSuccess and getErrorMessage are read from the CommonResult that likeVideo
                    // returned in step1.
                    view.showActionResult(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }

    /**
     * Goes through model.collectVideo and reports through showFollowResult.
     */
    public void changeVideoFavorite(final int videoId, final int accountId, final boolean state) {
        // 异步执行视频操作
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                CommonResult result;
                try {
                    result = model.collectVideo(videoId, accountId, state);
                } catch (JSONException e) {
                    // Same wrapping as in changeVideoPraise, since step2 also reads result without
                    // a null check.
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
                    // Favorite outcomes go to showFollowResult here, while VideoDetailPresenter
                    // reports the same model call through showCollectResult.
                    view.showFollowResult(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }
}
