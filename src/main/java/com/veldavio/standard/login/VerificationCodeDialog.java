/*
 * Checks the code sent to a phone number and completes the login. The profile constructor formats
 * the number into the tip, disables the resend button and starts a countdown on a main-thread
 * Handler, which re-enables the button at zero; requestCode restarts the countdown after a
 * successful resend. When the code input reports a complete code, verifyCode runs on a new thread
 * and chooses thirdLogin or plain login by whether the profile has a login type. On success it
 * fetches the user profile, caches it, broadcasts a refresh and updates the activity.
 * showWithInput sets the title from the same login-type test, so the profile constructor must be
 * used before it.
 */
package com.veldavio.standard.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.StringUtil;
import com.veldavio.common.widget.InputCodeLayout;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.model.LoginApi;

import java.io.IOException;

import org.json.JSONException;

/**
 * 输入验证码对话框
 */

public class VerificationCodeDialog extends Dialog implements View.OnClickListener {

    private BaseActivity activity;
    /**
     * sendButton stays disabled while a countdown is running and is re-enabled when it reaches
     * zero.
     */
    private TextView tipsText, sendButton, titleText;
    private InputCodeLayout codeInput;
    /**
     * Copied from the profile in the constructor and used both for verification and for resending.
     */
    private String phoneNumber;
    /**
     * Seconds left before a resend is allowed. It is set to 60 by the constructor and requestCode,
     * and decremented only in countdownHandler.
     */
    private int countdown;
    private boolean backPressed = false;
    private UserProfile profile;
    private boolean pending;
    /**
     * Bound to the main looper, so button updates run on the main thread even when the countdown
     * is started from requestCode's worker thread. Each message 1 decrements countdown and, while
     * it stays above zero, shows it and reposts itself one second later. Example: from 60, the
     * first message shows "重新发送(59)" at once, and 59 seconds later the count reaches 0 and the
     * button reads "重新获取" and is enabled.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    countdown--;
                    if (countdown <= 0) {
                        sendButton.setTextColor(getContext().getResources().getColor(R.color.z9));
                        sendButton.setText("重新获取");
                        sendButton.setEnabled(true);
                    } else {
                        sendButton.setText("重新发送(" + countdown + ")");
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public VerificationCodeDialog(BaseActivity context, int themeResId) {
        super(context, themeResId);
        activity = context;
        initViews();
    }

    public VerificationCodeDialog(BaseActivity context) {
        this(context, R.style.CustomLoadingDialog);
    }

    public VerificationCodeDialog(BaseActivity context, UserProfile profile) {
        this(context, R.style.CustomLoadingDialog);
        this.phoneNumber = profile.getPhoneNumber();

        // Splits the number 3-4-4, for example 13812345678 becomes "138 1234 5678". The number
        // needs at least 11 characters, or substring throws.
        tipsText.setText("验证码发送至 " + phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 7) + " " + phoneNumber.substring(7, 11));
        // The button is greyed and disabled before the first countdown message, which is sent
        // immediately.
        sendButton.setTextColor(getContext().getResources().getColor(R.color.z8));
        sendButton.setEnabled(false);
        countdown = 60;
        countdownHandler.sendEmptyMessage(1);

        this.profile = profile;
    }

    protected VerificationCodeDialog(BaseActivity context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, R.style.CustomLoadingDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    private void initViews() {
        setContentView(R.layout.dialog_verification_code);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnim);

        findViewById(R.id.ivFinishCode).setOnClickListener(this);
        tipsText = (TextView) findViewById(R.id.tvTips);
        sendButton = (TextView) findViewById(R.id.tvSend);
        titleText = (TextView) findViewById(R.id.tvTitle);
        sendButton.setOnClickListener(this);
        codeInput = (InputCodeLayout) findViewById(R.id.inputCodeLayout);
        // Each completed entry starts a new thread, because verifyCode makes blocking network
        // calls.
        codeInput.setOnInputCompleteListener(new InputCodeLayout.OnInputCompleteListener() {
            @Override
            public void onInputComplete(final String code) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        verifyCode(code);
                    }
                }).start();
            }
        });
        codeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed = false;
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) { // 防止该事件调用两次，需判断事件属性
                        backPressed = true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 校验验证码
     */
    private void verifyCode(String code) {
        try {
            CommonResult result;
            // A login type means the profile came from a QQ or WeChat authorization, so the code
            // goes to thirdLogin together with that profile and the phone number. Otherwise it is
            // a plain phone login.
            if (!StringUtil.isEmpty(profile.getLoginType())) {
                LoginApi loginApi = new LoginApi();
                result = loginApi.thirdLogin(profile, phoneNumber, code);
            } else {
                LoginApi loginApi = new LoginApi();
                result = loginApi.login(phoneNumber, code);
            }

            // A null result, like the caught exceptions below, ends the attempt without any toast.
            if (result != null) {
                if (result.isSuccess()) {
                    // The dialog is dismissed before the profile fetch, so it closes even when the
                    // fetch returns null and only the failure toast appears.
                    dismiss();
                    LoginApi api = new LoginApi();

                    // 成功时 errorMessage 中返回的是用户 ID
                    UserProfile profile = api.getUserProfile(Integer.parseInt(result.getErrorMessage()));
                    if (profile == null) {
                        activity.showShortToast("查询个人信息失败，请稍后重试");
                    } else {
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // After a successful login the keyboard, opened for the code input, is
                        // toggled away.
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        activity.showShortToast("登录成功");
                        // Caches the profile under "userProfile", then broadcasts
                        // "REFRESH_LOGIN_STATE" locally; updateLoginState runs on the main thread
                        // for the host activity.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSend:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Gives the worker thread a Looper before requestCode runs its calls into
                        // the activity.
                        Looper.prepare();
                        requestCode(phoneNumber);
                        Looper.loop();
                    }
                }).start();
                break;
            case R.id.ivFinishCode:
                dismiss();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!backPressed) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
    }

    /**
     * 重新发送验证码
     */
    private void requestCode(String phone) {
        // The number comes from the profile rather than from user input, so these checks catch a
        // profile whose number is missing or malformed.
        if (StringUtil.isEmpty(phone)) {
            activity.showShortToast("请输入手机号码");
            return;
        } else if (!StringUtil.isPhoneNumber(phone)) {
            activity.showShortToast("请输入正确的手机号码");
            return;
        }

        try {
            LoginApi loginApi = new LoginApi();
            CommonResult result = loginApi.getValidateCode(phone);
            if (result.isSuccess()) {
                // Resetting the count before posting message 1 makes the restarted chain begin
                // again at 59.
                countdown = 60;
                // The colour and enabled state change through runOnUiThread because this method
                // runs on a worker thread. The countdown message needs no such hop, since its
                // Handler is already on the main looper.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setTextColor(getContext().getResources().getColor(R.color.z8));
                        sendButton.setEnabled(false);
                    }
                });
                countdownHandler.sendEmptyMessage(1);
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
        }
    }

    /**
     * With a profile, the title reads "绑定手机号" when a login type is set and "登录" otherwise; with no
     * profile the title is left unchanged.
     */
    public void showWithInput() {
        show();
        backPressed = false;
        if (profile != null) {
            if (titleText != null) {
                if (!StringUtil.isEmpty(profile.getLoginType())) {
                    titleText.setText("绑定手机号");
                } else {
                    titleText.setText("登录");
                }
            }
        }
        // Clears any earlier code and focuses the input on every opening, so each entry starts
        // fresh.
        codeInput.clearCode();
        codeInput.focusInput();
    }
}
