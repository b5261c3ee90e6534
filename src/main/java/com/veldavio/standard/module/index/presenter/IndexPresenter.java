/*
 * Loads home page data and the newest videos for an IndexVideoView, each through a two-step
 * TaskChain: an async step calls HomeModel and a display step hands the result to the view if one
 * is attached. A JSON parse failure becomes a null result that is still shown, while IO and
 * request failures clear dataLoaded and are rethrown from the async step.
 */
package com.veldavio.standard.module.index.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.index.model.HomeModel;
import com.veldavio.standard.module.index.model.entity.IndexModel;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.index.view.video.IndexVideoView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class IndexPresenter extends BasePresenter<IndexVideoView> {
    private HomeModel model;
    /**
     * Shared by both loads: set true whenever a result reaches an attached view, false after a
     * network or request error in either load.
     */
    boolean dataLoaded = false;

    public IndexPresenter(IndexVideoView view) {
        attachView(view);
        model = new HomeModel();
    }

    public void loadIndex() {
        // 异步获取主页数据
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                IndexModel indexModel;
                try {
                    // The value returned here becomes step2's argument, so the view's
                    // showIndexModel must accept null after a parse failure.
                    indexModel = model.loadHome();
                } catch (JSONException e) {
                    indexModel = null;
                } catch (IOException | RequestException e) {
                    dataLoaded = false;
                    throw e;
                }
                return indexModel;
            }
        };

        // 展示主页数据
        TaskChain.NextStep<IndexModel> step2 = new TaskChain.NextStep<IndexModel>() {
            @Override
            public Object process(IndexModel indexModel) {
                if (view != null) {
                    dataLoaded = true;
                    // dataLoaded was set true on the line above, so the view always receives true
                    // here.
                    view.showIndexModel(indexModel, dataLoaded);
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }

    public void loadVideos(final int page) {
        // 异步获取最新视频数据
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                List<Video> videos;
                try {
                    // page goes to HomeModel.loadNewVideos unchanged; a parse failure hands
                    // showVideos a null list.
                    videos = model.loadNewVideos(page);
                } catch (JSONException e) {
                    videos = null;
                } catch (IOException | RequestException e) {
                    dataLoaded = false;
                    throw e;
                }
                return videos;
            }
        };

        // 展示最新视频数据
        TaskChain.NextStep<List<Video>> step2 = new TaskChain.NextStep<List<Video>>() {
            @Override
            public Object process(List<Video> videoList) {
                if (view != null) {
                    dataLoaded = true;
                    view.showVideos(videoList);
                }
                return null;
            }
        };

        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }
}
