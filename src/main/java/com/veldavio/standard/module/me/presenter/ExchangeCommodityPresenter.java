/*
 * Loads the list of stores and submits a commodity exchange, each as a TaskChain whose AsyncStep
 * asks IntegralModel and whose NextStep hands the answer to the IExchangeCommodityView given to
 * the constructor. The caller builds the ExchangeCommodityRequest, and it is handed to the model
 * as it is; this presenter adds nothing to it.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.index.model.entity.ExchangeCommodityRequest;
import com.veldavio.standard.module.index.model.entity.Store;
import com.veldavio.standard.module.me.model.IntegralModel;
import com.veldavio.standard.module.me.view.inter.IExchangeCommodityView;

import java.io.IOException;
import java.util.List;

public class ExchangeCommodityPresenter extends BasePresenter<IExchangeCommodityView> {
    private IntegralModel model = new IntegralModel();

    public ExchangeCommodityPresenter(IExchangeCommodityView view) {
        attachView(view);
    }

    /**
     * The view receives the list exactly as the model returns it; nothing is filtered or sorted
     * here.
     */
    public void loadAllStore() {
        new TaskChain().addStep(new AsyncStep<List<Store>>() {
            @Override
            public List<Store> process(Object cookie) throws IOException, RequestException {
                return model.getStores();
            }
        }).addStep(new NextStep<List<Store>>() {
            @Override
            public Object process(List<Store> result) {
                // If view is null when the list arrives, nothing is shown.
                if (view != null) {
                    view.afterLoadAllStore(result);
                }
                // No step follows this one, so the returned null is never used.
                return null;
            }
        }).start();
    }

    public void exchangeCommodity(final ExchangeCommodityRequest request) {
        new TaskChain().addStep(new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object cookie) throws IOException, RequestException {
                return model.exchangeCommodity(request);
            }
        }).addStep(new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    // The outcome is reduced to isSuccess and getErrorMessage before it reaches
                    // afterExchangeCommodity.
                    view.afterExchangeCommodity(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        }).start();
    }
}
