/*
 * Verification code screen: told how sending a code went, with a reason on failure, and how login
 * and phone binding ended.
 */
package com.veldavio.standard.module.me.view.contract;

import com.veldavio.common.base.view.IView;
import com.veldavio.common.entity.CommonResult;

/**
 * The code screen: login and bind results carry the profile as JSON in resultData.
 */
public interface LoginView extends IView {
    void onLoginResult(CommonResult result);

    void onGetVerifyCodeResult(boolean isSuccess, String errorMessage);

    void onBindPhoneResult(CommonResult result);
}
