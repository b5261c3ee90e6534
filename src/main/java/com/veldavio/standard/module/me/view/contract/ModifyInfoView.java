/*
 * Profile editing screen: gender changes report a flag and message, avatar changes a flag alone.
 */
package com.veldavio.standard.module.me.view.contract;

import com.veldavio.common.base.view.IView;

/**
 * The profile editing screen: told how a gender or avatar change ended.
 */
public interface ModifyInfoView extends IView {
    void onModifyGenderResult(boolean isSuccess, String msg);

    void onModifyAvatarResult(boolean bSuccess);
}
