package com.veldavio.standard.module.me.view.contract;

/**
 * The profile editing screen: told how a gender or avatar change ended.
 */
public interface ModifyInfoView {
    void onModifyGenderResult(boolean isSuccess, String msg);

    void onModifyAvatarResult(boolean bSuccess);
}
