/*
 * Shows the phone number in groups, runs a 60-second resend countdown and submits the entered code
 * through LoginPresenter. The code is sent as a code login, or as a phone binding when a
 * UserProfile came in the intent. The presenter answers through onLoginResult, onBindPhoneResult
 * and onGetVerifyCodeResult. On success the returned UserProfile is cached in ChannelUtils under
 * "userProfile" and the activity finishes with RESULT_OK; a new account is then sent on to
 * CompleteInfoActivity. countdownHandler, countdownView and getCodeLayout together form the
 * countdown, which restarts from 60 after each successful code request.
 */
package com.veldavio.standard.module.me.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.base.activity.BaseActivity;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.widget.InputCodeLayout;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.LoginPresenter;
import com.veldavio.standard.module.me.view.contract.LoginView;

/*
    获取验证码页面
 */
public class VerificationCodeActivity extends BaseActivity implements LoginView{

    /**
     * Digits from the "PHONE" extra; used for display, for code requests and for login or binding.
     */
    private String phoneNumber;
    private TextView phoneView;
    private InputCodeLayout codeInputLayout;

    private TextView countdownView;
    private TextView getCodeDesView;
    private LinearLayout getCodeLayout;
    /**
     * Non-null only when the caller passed a "userProfile" extra; a complete code then goes to
     * bindPhone instead of login.
     */
    private UserProfile userProfile;

    /**
     * Seconds left in the running countdown, 0 when none runs; each handler tick writes it.
     */
    private int countdownSeconds=0;
    /**
     * Each message's what is the number of seconds left. A positive value is shown, and a message
     * for one less is posted a second later, so sending 60 shows 60, 59, … 1 and then reaches 0.
     * At 0 getCodeLayout becomes clickable again and the text is cleared. The no-argument Handler
     * binds to the creating thread's looper, here the main thread, so ticks update views on the UI
     * thread.
     */
    private Handler countdownHandler= new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                countdownSeconds=msg.what;
                countdownView.setText(msg.what + "秒后可");
                // Kept as a final local so the anonymous Runnable can read it; what 3 posts 2
                // after one second.
                final int next = msg.what - 1;
                countdownHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countdownHandler.sendEmptyMessage(next);
                    }
                }, 1000L);
            } else {
                // Zero ends the countdown: the layout disabled in onGetVerifyCodeResult accepts
                // taps again.
                getCodeLayout.setClickable(true);
                countdownSeconds=0;
                countdownView.setText("");
            }
        }
    };

    @Override
    protected BasePresenter initPresenter() {
        return createPresenter();
    }

    /**
     * Creates the LoginPresenter with this activity as its LoginView callback target.
     */
    protected LoginPresenter createPresenter(){ return new LoginPresenter(this);   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        // Starts the countdown at 60 as soon as the screen opens; the message is handled on a
        // later pass of the main looper, not inside onCreate. getCodeLayout is made unclickable
        // only in onGetVerifyCodeResult, not here.
        countdownHandler.sendEmptyMessage(60);
    }

    @Override
    protected void initView() {

        phoneNumber = getIntent().getStringExtra("PHONE");
        userProfile = (UserProfile) getIntent().getSerializableExtra("userProfile");
        setToolbarBackground(R.color.white);
        setShowBack(true);
        setBackIcon(R.drawable.comment_back);
        phoneView = (TextView) findViewById(R.id.tvPhone);
        countdownView = (TextView) findViewById(R.id.tvTime);
        getCodeDesView = (TextView) findViewById(R.id.tvGetDes);
        // Groups the number 3-4-4, so 12345678901 shows as "123 4567 8901"; it needs at least 11
        // characters, since substring throws for a shorter string.
        phoneView.setText(phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 7) + " " + phoneNumber.substring(7, 11));

        codeInputLayout = (InputCodeLayout) findViewById(R.id.inputCodeLayout);
        // Field width is 30dp converted to pixels for this screen's density.
        codeInputLayout.setWidth(DensityUtils.dp2px(this,30));
        codeInputLayout.setOnInputCompleteListener(new InputCodeLayout.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String code) {

                // 已有用户信息时走绑定手机号接口，否则验证码登录
                if (userProfile != null) {
                    // The profile carries the verified phone number, so bindPhone receives the
                    // number and the code together.
                    userProfile.setPhoneNumber(phoneNumber);
                    ((LoginPresenter) presenter).bindPhone(userProfile, code);
                } else {
                    ((LoginPresenter) presenter).login(phoneNumber, code);
                }
            }
        });
    }

    @Override
    protected void initListener() {

        // 获取验证码
        getCodeLayout = (LinearLayout) findViewById(R.id.llGetVerifyCode);
        // Each tap asks the presenter for a new code; the answer arrives in onGetVerifyCodeResult.
        getCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((LoginPresenter) presenter).getVerifyCode(phoneNumber);
            }
        });
    }

    /*
        登录
     */
    @Override
    public void onLoginResult(CommonResult result) {

        if (result.isSuccess()) {
            showToast("登录成功");
            // resultData is parsed into a UserProfile and cached under "userProfile", the key that
            // VipLevelActivity reads.
            UserProfile userProfile = JsonUtil.parseObject(result.getResultData(), UserProfile.class);
            ChannelUtils.getInstance().put("userProfile", userProfile);

            // The keyboard is hidden before finish is called.
            hideKeyboard(codeInputLayout);
            VerificationCodeActivity.this.setResult(RESULT_OK);
            VerificationCodeActivity.this.finish();
            if(userProfile.isNewAccount()){
                Intent intent = new Intent(this,CompleteInfoActivity.class);
                startActivity(intent);
            }

        } else {
            showToast(result.getErrorMessage());
        }
    }

    /**
     * Gets the InputMethodManager through the view's context and hides the soft keyboard for the
     * view's window, but only when the input method reports itself active.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    /*
        获取验证码
     */
    @Override
    public void onGetVerifyCodeResult(boolean isSuccess, String errorMessage) {

        if (isSuccess) {
            showToast("验证码发送成功");
            // Stays disabled until the countdown reaches 0, where the handler re-enables it.
            getCodeLayout.setClickable(false);
            // A countdown still running from the entry is dropped, so only this one runs.
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler.sendEmptyMessage(60);
        } else
            showToast(errorMessage);
    }

    /*
        用户关联手机号
     */
    @Override
    public void onBindPhoneResult(CommonResult result) {
        if (result.isSuccess()) {
            showToast("绑定手机成功");
            // Same path as onLoginResult: the returned profile replaces the cached "userProfile",
            // the screen closes with RESULT_OK, and a new account goes on to CompleteInfoActivity.
            UserProfile userProfile = JsonUtil.parseObject(result.getResultData(), UserProfile.class);
            ChannelUtils.getInstance().put("userProfile", userProfile);

            hideKeyboard(codeInputLayout);
            VerificationCodeActivity.this.setResult(RESULT_OK);
            VerificationCodeActivity.this.finish();
            if(userProfile.isNewAccount()){
                Intent intent = new Intent(this,CompleteInfoActivity.class);
                startActivity(intent);
            }

        } else {
            // On failure the screen stays open and shows the server's message.
            showToast(result.getErrorMessage());
        }
    }
}
