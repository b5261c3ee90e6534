/*
 * Loads the full store list through StoreModel and hands it to a StoreListView. loadStores takes
 * no page or account and chains an AsyncStep that queries the model to a NextStep that forwards
 * the list when a view is attached. The NextStep is typed to take that list. A JSON parse failure
 * is swallowed, so the view may receive null.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.StoreModel;
import com.veldavio.standard.module.me.model.entity.Store;
import com.veldavio.standard.module.me.view.callback.StoreListView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 继承商MVP-Presenter
 */
public class StoreListPresenter extends BasePresenter<StoreListView> {

    private StoreModel model;

    public StoreListPresenter(StoreListView view) {
        attachView(view);
        model = new StoreModel();
    }

    public void loadStores() {
        AsyncStep step1 = new AsyncStep() {
            @Override
            public Object process(Object input) throws IOException, RequestException {
                List<Store> list = null;
                try {
                    // Unlike the paged loaders, getStores takes no arguments, so each call asks
                    // for the same list again.
                    list = model.getStores();
                } catch (JSONException e) {
                    // a parse error leaves the list null
                } catch (IOException | RequestException e) {
                    throw e;
                }
                return list;
            }
        };

        NextStep step2 = new NextStep<List<Store>>() {
            @Override
            public Object process(List<Store> list) {
                if(view != null) {
                    // list is null after a parse error, so showStores must accept null.
                    view.showStores(list);
                }
                return null;
            }
        };

        // A new chain per call means repeated loads run independently and may finish in any order.
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
