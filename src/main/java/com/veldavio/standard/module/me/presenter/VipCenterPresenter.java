/*
 * Loads the Vip centre profile of one account. VipModel fetches it in the AsyncStep, and the
 * NextStep gives it to the VipCenterView attached in the constructor.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.VipModel;
import com.veldavio.standard.module.me.model.entity.VipCenterProfile;
import com.veldavio.standard.module.me.view.contract.VipCenterView;

import java.io.IOException;

public class VipCenterPresenter extends BasePresenter<VipCenterView> {
    /**
     * Shared by every load this presenter starts.
     */
    private VipModel model = new VipModel();

    public VipCenterPresenter(VipCenterView view) {
        attachView(view);
    }

    /**
     * Each call fetches anew; nothing is cached between calls.
     */
    public void getVipCenterProfile(final int accountId) {
        new TaskChain().addStep(new AsyncStep<VipCenterProfile>() {
            @Override
            public VipCenterProfile process(Object cookie) throws IOException, RequestException {
                return model.getVipCenterProfile(accountId);
            }
        }).addStep(new NextStep<VipCenterProfile>() {
            @Override
            public Object process(VipCenterProfile profile) {
                if (view != null) {
                    // This is skipped when view is null, and the profile is then dropped.
                    view.showVipCenterProfile(profile);
                }
                return null;
            }
        }).start();
    }
}
