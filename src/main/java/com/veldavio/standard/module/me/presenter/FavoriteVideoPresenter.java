/*
 * Loads one page of an account's collected videos through CollectedVideoModel and passes the list
 * to a VideoListView. loadVideos chains an AsyncStep that queries the model to a NextStep that
 * forwards the list to the view when one is attached. The NextStep is typed to take a list of
 * videos. A JSON parse failure is swallowed, so the view may get null.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.me.model.CollectedVideoModel;
import com.veldavio.standard.module.me.view.callback.VideoListView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 收藏的视频MVP-Presenter
 */
public class FavoriteVideoPresenter extends BasePresenter<VideoListView> {

    private CollectedVideoModel model;

    public FavoriteVideoPresenter(VideoListView view) {
        attachView(view);
        model = new CollectedVideoModel();
    }

    public void loadVideos(final int page, final int accountId) {
        AsyncStep step1 = new AsyncStep() {
            @Override
            public Object process(Object input) throws IOException, RequestException {
                List<Video> list = null;
                try {
                    // page and accountId are captured final, so the values given to loadVideos are
                    // the ones the model sees.
                    list = model.getCollectedVideos(page,accountId);
                } catch (JSONException e) {
                    // a parse error leaves the list null
                } catch (IOException | RequestException e) {
                    throw e;
                }
                return list;
            }
        };

        NextStep step2 = new NextStep<List<Video>>() {
            @Override
            public Object process(List<Video> list) {
                if(view != null) {
                    // list is null after a parse error, so showVideos must handle null.
                    view.showVideos(list);
                }
                return null;
            }
        };

        // Each call starts its own chain; loads for different pages are not ordered against each
        // other here.
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
