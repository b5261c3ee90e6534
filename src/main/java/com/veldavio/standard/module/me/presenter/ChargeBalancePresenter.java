/*
 * Drives the top-up screen. Each call builds a two-step TaskChain: its async step calls VipModel
 * and its next step hands the result to the attached view. The second step checks view for null,
 * so a result that arrives with no view attached is dropped. The presenter keeps no state beyond
 * the model and the view set by attachView.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.VipModel;
import com.veldavio.standard.module.me.model.entity.ChargeBalanceModel;
import com.veldavio.standard.module.me.view.interfaces.ChargeBalanceView;

import java.io.IOException;

public class ChargeBalancePresenter extends BasePresenter<ChargeBalanceView> {
    private VipModel model = new VipModel();

    public ChargeBalancePresenter(ChargeBalanceView view) {
        attachView(view);
    }

    public void queryDepositTypes(final int accountId) {
        new TaskChain().addStep(new AsyncStep<ChargeBalanceModel>() {
            @Override
            public ChargeBalanceModel process(Object cookie) throws IOException, RequestException {
                // A refused read reaches showDepositTypes as null, so the view must cope with it.
                return model.getDepositTypes(accountId);
            }
        }).addStep(new NextStep<ChargeBalanceModel>() {
            @Override
            public Object process(ChargeBalanceModel result) {
                if (view != null) {
                    view.showDepositTypes(result);
                }
                return null;
            }
        }).start();
    }

    /**
     * payId: "WX" or "ALI".
     */
    public void createDepositOrder(final int accountId, final String payId, final int depositId) {
        new TaskChain().addStep(new AsyncStep<String>() {
            @Override
            public String process(Object cookie) throws IOException, RequestException {
                return model.createDepositOrder(accountId, payId, depositId);
            }
        }).addStep(new NextStep<String>() {
            @Override
            public Object process(String reply) {
                if (view != null) {
                    // The raw reply is passed on, not a parsed order; the view reads the WeChat or
                    // Alipay order out of resultData.
                    view.onPayOrderCreated(reply);
                }
                return null;
            }
        }).start();
    }
}
