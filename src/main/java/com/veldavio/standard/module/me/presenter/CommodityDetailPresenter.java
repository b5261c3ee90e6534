/*
 * Loads one points-mall item for the detail screen in a two-step TaskChain:
 * IntegralModel.getCommodity runs in the async step, and the next step gives the result to the
 * view. Nothing is stored between calls; each request builds a fresh chain.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.index.model.entity.CommodityDetailModel;
import com.veldavio.standard.module.me.model.IntegralModel;
import com.veldavio.standard.module.me.view.inter.ICommodityDetailView;

import java.io.IOException;

public class CommodityDetailPresenter extends BasePresenter<ICommodityDetailView> {
    private IntegralModel model = new IntegralModel();

    public CommodityDetailPresenter(ICommodityDetailView view) {
        attachView(view);
    }

    public void getCommodityDetail(final int commodityId) {
        new TaskChain().addStep(new AsyncStep<CommodityDetailModel>() {
            @Override
            public CommodityDetailModel process(Object cookie) throws IOException, RequestException {
                // A refused read yields null, which is passed on unchanged.
                return model.getCommodity(commodityId);
            }
        }).addStep(new NextStep<CommodityDetailModel>() {
            @Override
            public Object process(CommodityDetailModel result) {
                // Skipped when no view is attached, so a late result is dropped silently.
                if (view != null) {
                    view.afterLoadCommodityDetail(result);
                }
                return null;
            }
        }).start();
    }
}
