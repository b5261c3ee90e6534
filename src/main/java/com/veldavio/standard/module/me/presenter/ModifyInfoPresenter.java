/*
 * Changes an account's avatar and gender and reports each outcome to ModifyInfoView. The avatar
 * goes through a separate AvatarUploadPresenter whose callback is forwarded to this view. The
 * gender uses the update step that AccountModel builds, followed by a NextStep that passes on the
 * flag and the message.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.AccountModel;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.view.callback.AvatarUploadView;
import com.veldavio.standard.module.me.view.contract.ModifyInfoView;

/**
 * 修改资料MVP-Presenter
 */
public class ModifyInfoPresenter extends BasePresenter<ModifyInfoView> {

    public ModifyInfoPresenter(ModifyInfoView view) {
        attachView(view);
    }

    /**
     * Uploads the picture and saves it as the account's avatar, as the profile screen does.
     */
    public void modifyAvatar(int accountId, String path, UserProfile userProfile) {
        // A new AvatarUploadPresenter is made on each call, and its only link to this screen is
        // the anonymous callback, which forwards success as it is.
        new AvatarUploadPresenter(new AvatarUploadView() {
            @Override
            public void onAvatarUploaded(boolean success) {
                if (view != null) {
                    view.onModifyAvatarResult(success);
                }
            }
        }).uploadAvatar(accountId, path, "");
    }

    /**
     * Saves "MALE" or "FEMALE" as the gender of the profile's account.
     */
    public void modifyGender(String gender, UserProfile userProfile) {
        // updateStep gets an action name, the account id, the field name and the new value. A null
        // userProfile throws before any chain starts.
        new TaskChain().addStep(AccountModel.updateStep("updateGender", userProfile.getAccountId(), "gender", gender))
                .addStep(new NextStep<CommonResult>() {
                    @Override
                    public Object process(CommonResult result) {
                        if (view != null) {
                            view.onModifyGenderResult(result.isSuccess(), result.getErrorMessage());
                        }
                        return null;
                    }
                }).start();
    }
}
