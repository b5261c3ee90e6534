/*
 * Collects a phone number for a profile and asks the server to send a validation code to it, then
 * hands the profile on to the activity's verification dialog. showWithInput clears the field,
 * shows the dialog and opens the keyboard after a short delay. The next button starts a worker
 * thread that runs submitPhone, which validates the number, writes it into the profile and calls
 * getValidateCode. On success it asks the activity to hide this dialog and show the verification
 * dialog. backPressed is shared between the key listener, the phone field and the close button,
 * and controls whether closing toggles the keyboard.
 */
package com.veldavio.standard.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.model.LoginApi;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 绑定手机号对话框
 */

public class BindPhoneDialog extends Dialog implements View.OnClickListener {

    /**
     * The host activity receives every outcome: toasts, the loading indicator and the switch to
     * the verification dialog all go through it.
     */
    private BaseActivity activity;
    private EditText phoneEditText;
    /**
     * Set by the two-argument constructor; submitPhone writes the number into this same object and
     * passes it on, so it has to be supplied before the next button is pressed.
     */
    private UserProfile profile;
    /**
     * True once the back key has been released in this dialog. A tap on the phone field clears it,
     * and the close button reads it.
     */
    private boolean backPressed = false;

    /**
     * Every other constructor chains here, so the views and listeners exist before a profile or
     * cancel options are set.
     */
    public BindPhoneDialog(BaseActivity context, int themeResId) {
        super(context, themeResId);
        activity = context;
        initViews();
    }

    public BindPhoneDialog(BaseActivity context) {
        this(context, R.style.CustomLoadingDialog);
    }

    public BindPhoneDialog(BaseActivity context, UserProfile profile) {
        this(context, R.style.CustomLoadingDialog);
        this.profile = profile;
    }

    protected BindPhoneDialog(BaseActivity context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, R.style.CustomLoadingDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    private void initViews() {
        setContentView(R.layout.dialog_binding_phone);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnim);

        phoneEditText = (EditText) findViewById(R.id.etBindPhone);
        phoneEditText.setOnClickListener(new View.OnClickListener() {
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
                // Returning false leaves the key unconsumed, so the default back handling still
                // runs and, since the dialog is cancelable, can close it.
                return false;
            }
        });

        findViewById(R.id.tvBindNext).setOnClickListener(this);
        findViewById(R.id.ivBindFinish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBindNext:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Gives this worker thread a Looper so calls inside submitPhone that need
                        // one on the current thread can run. It is quit once submitPhone returns,
                        // so loop() runs what is left on it and the thread ends.
                        Looper.prepare();
                        submitPhone(phoneEditText);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
                break;
            case R.id.ivBindFinish:
                dismiss();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state rather than only hiding it. After a
                // recorded back press the keyboard is taken to be hidden already, so the toggle is
                // skipped to avoid bringing it back.
                if (!backPressed) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
    }

    /**
     * 校验手机号码并发送登录验证码
     */
    private void submitPhone(EditText et) {
        // Runs on the worker thread started by the next button, not on the main thread.
        String phone = et.getText().toString();
        // An empty entry gets one toast and skips the format check. Either failure returns before
        // the loading indicator is shown, so there is nothing to hide.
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
            profile.setPhoneNumber(phone);
            LoginApi loginApi = new LoginApi();
            CommonResult result = loginApi.getValidateCode(phone);
            if (result.isSuccess()) {
                // On success this dialog is swapped for the verification dialog, which receives
                // the same profile, now carrying the phone number.
                activity.hideBindPhoneDialog();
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
            // The finally block hides the loading indicator after success, after a server error
            // and after each caught exception alike.
            activity.hideLoading();
        }
    }

    public void showWithInput() {
        if (phoneEditText != null) {
            // Clears the previous entry so that a reopened dialog starts empty.
            phoneEditText.setText("");
        }
        show();
        backPressed = false;
        // The keyboard request waits 300 ms on a Timer thread so that it comes after show() has
        // put the window up; showSoftInput acts on a view in a focused window.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phoneEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEditText, 0);
            }
        }, 300);
    }
}
