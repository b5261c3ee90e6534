/*
 * Loads one page of an account's liked entries, as GoodFood items from
 * LikedVideoModel.getLikedVideos, and passes them to a GoodFoodListView. loadGoodFoods chains an
 * AsyncStep that queries the model to a NextStep that forwards the list when a view is attached.
 * The NextStep is typed to take that list. A JSON parse failure is swallowed, so the view may
 * receive null.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.LikedVideoModel;
import com.veldavio.standard.module.me.model.entity.GoodFood;
import com.veldavio.standard.module.me.view.callback.GoodFoodListView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 点赞展示MVP-Presenter
 */
public class GoodFoodListPresenter extends BasePresenter<GoodFoodListView> {

    private LikedVideoModel model;

    public GoodFoodListPresenter(GoodFoodListView view) {
        attachView(view);
        model = new LikedVideoModel();
    }

    public void loadGoodFoods(final int page, final int accountId) {
        AsyncStep step1 = new AsyncStep() {
            @Override
            public Object process(Object input) throws IOException, RequestException {
                List<GoodFood> list = null;
                try {
                    // page and accountId are captured final, so the model gets the values given to
                    // loadGoodFoods.
                    list = model.getLikedVideos(page,accountId);
                } catch (JSONException e) {
                    // a parse error leaves the list null
                } catch (IOException | RequestException e) {
                    throw e;
                }
                return list;
            }
        };

        NextStep step2 = new NextStep<List<GoodFood>>() {
            @Override
            public Object process(List<GoodFood> list) {
                if(view != null) {
                    // list is null after a parse error, so showGoodFoods must accept null.
                    view.showGoodFoods(list);
                }
                return null;
            }
        };

        // Every call starts its own chain; overlapping page loads are not ordered against each
        // other here.
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
