/*
 * Loads the mall data for one account. The AsyncStep asks IntegralModel.getMall, and the NextStep
 * passes the IntegralMallModel it returned to the IIntegralMallView attached in the constructor.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.index.model.entity.IntegralMallModel;
import com.veldavio.standard.module.me.model.IntegralModel;
import com.veldavio.standard.module.me.view.inter.IIntegralMallView;

import java.io.IOException;

public class IntegralMallPresenter extends BasePresenter<IIntegralMallView> {
    /**
     * One model serves every load this presenter starts.
     */
    private IntegralModel model = new IntegralModel();

    public IntegralMallPresenter(IIntegralMallView view) {
        attachView(view);
    }

    /**
     * Each call starts a new chain, so two calls fetch twice and call the view twice.
     */
    public void loadIntegralMallData(final int accountId) {
        new TaskChain().addStep(new AsyncStep<IntegralMallModel>() {
            @Override
            public IntegralMallModel process(Object cookie) throws IOException, RequestException {
                return model.getMall(accountId);
            }
        }).addStep(new NextStep<IntegralMallModel>() {
            @Override
            public Object process(IntegralMallModel result) {
                // When view is null, the loaded data is discarded.
                if (view != null) {
                    view.afterLoadIntegralMallData(result);
                }
                return null;
            }
        }).start();
    }
}
