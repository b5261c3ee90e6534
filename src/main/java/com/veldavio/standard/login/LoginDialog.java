/*
 * Starts a login, either by phone number and validation code or through QQ or WeChat
 * authorization. The phone path validates the number on a worker thread, stores it in a fresh
 * UserProfile with no login type, requests a code and hands the profile to the activity's
 * verification dialog. The third-party path authorizes through ShareLogin, tags the returned
 * profile "QQ" or "WX" and calls thirdLogin. Success there fetches the full profile, caches it and
 * broadcasts a refresh, while the error code "100110" sends the tagged profile to the bind-phone
 * dialog. The profile field carries the data between these steps.
 */
package com.veldavio.standard.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.model.LoginApi;
import com.veldavio.standard.util.ShareLogin;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 登录对话框
 */

public class LoginDialog extends Dialog implements View.OnClickListener {

    /**
     * All toasts, loading indicators and dialog switches are routed through this host activity.
     */
    private BaseActivity activity;
    private EditText phoneEditText;
    private boolean nextClicked = false;
    /**
     * Set when the back key is released and cleared by a tap on the phone field. The close button
     * reads it to decide on the keyboard toggle.
     */
    private boolean backPressed = false;
    /**
     * Holds whichever profile the latest path produced: a new phone-only profile from submitPhone,
     * or the authorized profile from thirdPartyLogin, which loginWithProfile sends and may hand
     * on.
     */
    private UserProfile profile;

    /**
     * The other constructors chain here, so the layout and listeners are always in place first.
     */
    public LoginDialog(BaseActivity context, int themeResId) {
        super(context, themeResId);
        activity = context;
        initViews();
    }

    public LoginDialog(BaseActivity context) {
        this(context, R.style.CustomLoadingDialog);
    }

    protected LoginDialog(BaseActivity context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, R.style.CustomLoadingDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    private void initViews() {
        setContentView(R.layout.dialog_login);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnim);

        phoneEditText = (EditText) findViewById(R.id.etPhone);
        phoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed = false;
            }
        });
        findViewById(R.id.llWeiXin).setOnClickListener(this);
        findViewById(R.id.llQQ).setOnClickListener(this);
        findViewById(R.id.ivFinish).setOnClickListener(this);
        findViewById(R.id.tvNext).setOnClickListener(this);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) { // 防止该事件调用两次，需判断事件属性
                        backPressed = true;
                    }
                }
                // Not consuming the key lets the default back handling cancel the cancelable
                // dialog.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNext:
                nextClicked = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Gives the worker thread a Looper for calls inside submitPhone that need
                        // one. It is quit afterwards, so loop() runs what is left and returns.
                        Looper.prepare();
                        submitPhone(phoneEditText);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
                break;
            case R.id.ivFinish:
                dismiss();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard rather than hiding it. When a back press has
                // been recorded the keyboard is taken to be gone already, so no toggle is made.
                if (!backPressed) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.llWeiXin:
                thirdPartyLogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.llQQ:
                thirdPartyLogin(SHARE_MEDIA.QQ);
                break;
        }
    }

    /**
     * 校验手机号码并发送登录验证码
     */
    private void submitPhone(EditText et) {
        // Called on the worker thread started by the next button.
        String phone = et.getText().toString();
        // Either check failing shows one toast and returns before the loading indicator appears.
        if (StringUtil.isEmpty(phone)) {
            activity.showShortToast("请输入手机号码");
            return;
        }
        if (!StringUtil.isPhoneNumber(phone)) {
            activity.showShortToast("请输入正确的手机号码");
            return;
        }

        activity.showLoadingWithMessage("");
        try {
            // A new profile on each submit has no login type. That later makes the verification
            // dialog use the plain phone login instead of thirdLogin and title itself for logging
            // in.
            profile = new UserProfile();
            profile.setPhoneNumber(phone);
            LoginApi loginApi = new LoginApi();
            CommonResult result = loginApi.getValidateCode(phone);
            if (result.isSuccess()) {
                // A successful code request replaces this dialog with the verification dialog for
                // the same profile.
                activity.hideLoginDialog();
                activity.showVerificationCodeDialog(profile);
            } else {
                activity.showShortToast(result.getErrorMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            activity.showShortToast("网络异常，请稍后重试");
        } catch (RequestException e) {
            e.printStackTrace();
            activity.showShortToast("网络异常，请稍后重试");
        } catch (JSONException e) {
            e.printStackTrace();
            activity.showShortToast("网络异常，请稍后重试");
        } finally {
            // Runs for success, server error and every caught exception, so the indicator shown
            // above is always hidden.
            activity.hideLoading();
        }
    }

    private void thirdPartyLogin(final SHARE_MEDIA shareMedia) {
        // The authorization starts on a new thread. The loading indicator shown first is hidden in
        // both callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.showLoadingWithMessage("");
                ShareLogin.getInstance().authorize(activity, shareMedia, new ShareLogin.LoginCallback() {
                    @Override
                    public void onSuccess(UserProfile userProfile) {
                        activity.hideLoading();
                        Log.e("onSuccess", "userProfile" + userProfile.toString());
                        LoginDialog.this.profile = userProfile;
                        // The two platforms passed from onClick map to "QQ" and "WX"; the initial
                        // value covers the QQ case.
                        String loginType = "QQ";
                        if (shareMedia == SHARE_MEDIA.QQ) {
                            loginType = "QQ";
                        } else if (shareMedia == SHARE_MEDIA.WEIXIN) {
                            loginType = "WX";
                        }
                        // This login type later makes VerificationCodeDialog verify through
                        // thirdLogin and show the binding title.
                        profile.setLoginType(loginType);
                        // The network login runs on its own thread, so the blocking request stays
                        // off whichever thread delivers the callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loginWithProfile();
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(final String message) {
                        activity.hideLoading();
                        // The failure message is shown through runOnUiThread, so the toast is made
                        // on the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showShortToast(message);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Called only on the thread started from the authorization success callback, after profile has
     * been replaced and tagged with a login type.
     */
    private void loginWithProfile() {
        try {
            LoginApi loginApi = new LoginApi();
            // Sends the authorized profile with an empty phone and code. A phone and code are
            // supplied only later, through the bind and verification dialogs.
            CommonResult result = loginApi.thirdLogin(profile, "", "");
            // A null result does nothing, and the caught exceptions below only print their stack
            // traces, so this path shows no toast for them.
            if (result != null) {
                if (result.isSuccess()) {
                    if (isShowing()) {
                        dismiss();
                    }
                    LoginApi api = new LoginApi();
                    // 成功时 errorMessage 中返回的是用户 ID
                    UserProfile profile = api.getUserProfile(Integer.parseInt(result.getErrorMessage()));
                    if (profile == null) {
                        activity.showShortToast("查询个人信息失败，请稍后重试");
                    } else {
                        activity.showShortToast("登录成功");
                        // The profile is cached under "userProfile" and "REFRESH_LOGIN_STATE" is
                        // broadcast locally for any registered receivers. updateLoginState then
                        // runs on the main thread for the host activity itself.
                        DataCache.getInstance().put("userProfile", profile);
                        Intent intent = new Intent();
                        intent.setAction("REFRESH_LOGIN_STATE");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.updateLoginState();
                            }
                        });
                    }
                } else if ("100110".equals(result.getErrorCode())) {
                    if (isShowing()) {
                        dismiss();
                    }
                    activity.showBindPhoneDialog(profile);
                } else {
                    activity.showShortToast(result.getErrorMessage());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RequestException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showWithInput() {
        if (phoneEditText != null) {
            // Clears the last number so that each opening starts empty.
            phoneEditText.setText("");
        }
        show();
        backPressed = false;
        // Delayed 300 ms on a Timer thread so that the keyboard request follows show() once the
        // window is up.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phoneEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEditText, 0);
            }
        }, 300);
    }
}
