/*
 * Saves a new personal signature through the update step that AccountModel builds for the
 * "personalSign" field, then hands the outcome to ModifyPersonalSignView.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.AccountModel;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.view.contract.ModifyPersonalSignView;

/**
 * 个性签名修改MVP-Presenter
 */
public class ModifyPersonalSignPresenter extends BasePresenter<ModifyPersonalSignView> {

    public ModifyPersonalSignPresenter(ModifyPersonalSignView view) {
        attachView(view);
    }

    /**
     * Saves the signature of the profile's account; any failure reaches the view with its message.
     */
    public void modifyPersonalSign(String personalSign, UserProfile userProfile) {
        // The account comes from userProfile, so a null profile throws here before the chain
        // starts. personalSign is passed as given; this class does no trimming or length check.
        new TaskChain().addStep(AccountModel.updateStep("updatePersonalSign", userProfile.getAccountId(), "personalSign", personalSign))
                .addStep(new NextStep<CommonResult>() {
                    @Override
                    public Object process(CommonResult result) {
                        // When view is null, the outcome is dropped.
                        if (view != null) {
                            view.onModifyPersonalSignResult(result.isSuccess(), result.getErrorMessage());
                        }
                        return null;
                    }
                }).start();
    }
}
