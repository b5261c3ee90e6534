/*
 * Sends the push-notification choice for an account as a two-step TaskChain: the first step is
 * built by AccountModel.updateStep, and the second takes its CommonResult and reports the success
 * flag and error message to the settings view.
 */
package com.veldavio.standard.module;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.AccountModel;

/**
 * 设置MVP-Presenter
 */
public class SettingPresenter extends BasePresenter<SettingView> {

    public SettingPresenter(SettingView view) {
        attachView(view);
    }

    /**
     * Tells the server whether the account receives push messages.
     */
    public void updatePushSetting(int accountId, boolean receivePush) {
        new TaskChain().addStep(AccountModel.updateStep("updatePushSetting", accountId, "receivePush", receivePush))
                .addStep(new NextStep<CommonResult>() {
                    @Override
                    public Object process(CommonResult result) {
                        // Reporting is skipped when no view is set; the step returns null, being
                        // the last in the chain.
                        if (view != null) {
                            view.onStatusChanged(result.isSuccess(), result.getErrorMessage());
                        }
                        return null;
                    }
                }).start();
    }
}
