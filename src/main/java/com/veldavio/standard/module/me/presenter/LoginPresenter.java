/*
 * Drives code login, the sending of the code and phone binding. Each method wraps one LoginApi or
 * ProfileModel call in an AsyncStep and then passes the CommonResult to a NextStep that calls the
 * matching LoginView method. Every step turns JSONException into IOException, so it leaves process
 * through the declared exceptions. Login makes two calls in one step: the login itself, then a
 * profile fetch with the id the login returned, and it folds the profile into the same
 * CommonResult.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.ProfileModel;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.view.contract.LoginView;
import com.veldavio.standard.module.standard.model.LoginApi;

import java.io.IOException;

import org.json.JSONException;

/**
 * 验证码登录、绑定手机号MVP-Presenter
 */
public class LoginPresenter extends BasePresenter<LoginView> {

    /**
     * Used for login, for sending the code and for the profile fetch after login.
     */
    private LoginApi loginApi = new LoginApi();
    /**
     * Used only by bindPhone.
     */
    private ProfileModel model = new ProfileModel();

    public LoginPresenter(LoginView view) {
        attachView(view);
    }

    /**
     * Logs in with the code; on success resultData holds the account's profile as JSON.
     */
    public void login(final String phone, final String code) {
        AsyncStep<CommonResult> step1 = new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object input) throws IOException, RequestException {
                try {
                    // A failed login is returned as it is, with no profile fetch.
                    CommonResult result = loginApi.login(phone, code);
                    if (result.isSuccess()) {
                        // errorMessage carries the account id on success
                        UserProfile profile = loginApi.getUserProfile(Integer.parseInt(result.getErrorMessage()));
                        // The profile is replaced by its JSON form, so the view receives the JSON
                        // rather than the UserProfile object.
                        result.setResultData(JsonUtil.toJson(profile));
                    }
                    return result;
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        };
        NextStep step2 = new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    view.onLoginResult(result);
                }
                return null;
            }
        };
        // The steps are added in this order so that step2 receives step1's CommonResult.
        new TaskChain().addStep(step1).addStep(step2).start();
    }

    public void getVerifyCode(final String phone) {
        AsyncStep<CommonResult> step1 = new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object input) throws IOException, RequestException {
                try {
                    // Only the phone number is sent.
                    return loginApi.getValidateCode(phone);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        };
        NextStep step2 = new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    // Unlike login and binding, only the flag and the message reach the view here.
                    view.onGetVerifyCodeResult(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start();
    }

    /**
     * Binds the profile's phone number with the code; on success resultData holds the profile.
     */
    public void bindPhone(final UserProfile profile, final String code) {
        AsyncStep<CommonResult> step1 = new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object input) throws IOException, RequestException {
                try {
                    return model.bindPhone(profile, code);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        };
        NextStep step2 = new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    // As with login, the view gets the whole CommonResult, not just the flag and
                    // the message.
                    view.onBindPhoneResult(result);
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
