/*
 * Takes a phone number, checks it and asks LoginPresenter to send a code. On success it opens
 * VerificationCodeActivity with the number, and when that screen returns RESULT_OK this one
 * closes. The number typed at the moment of the tap is kept in phoneNumber, so the later callback
 * passes that same number on.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.veldavio.common.base.activity.BaseActivity;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.presenter.LoginPresenter;
import com.veldavio.standard.module.me.view.contract.LoginView;

/*
    登录页面: 手机号, 然后输入验证码 (VerificationCodeActivity)
 */
public class LoginActivity extends BaseActivity implements LoginView {

    private EditText phoneEditText;
    /**
     * Set on each tap of Next and read in onGetVerifyCodeResult, so editing the field after the
     * tap does not change the number passed on.
     */
    private String phoneNumber;

    @Override
    protected BasePresenter initPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        setToolbarBackground(R.color.white);
        setShowBack(true);
        setBackIcon(R.drawable.comment_back);
        setToolbarTitle("登录");
        phoneEditText = (EditText) findViewById(R.id.etPhone);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tvNext).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvNext) {
            phoneNumber = phoneEditText.getText().toString();
            // An empty field is checked before the format, so each case gets its own message.
            if (StringUtil.isEmpty(phoneNumber)) {
                showToast("请输入手机号码");
            } else if (!StringUtil.isPhoneNumber(phoneNumber)) {
                showToast("请输入正确的手机号码");
            } else {
                // The loading indicator stays until onGetVerifyCodeResult hides it.
                showLoading("");
                ((LoginPresenter) presenter).getVerifyCode(phoneNumber);
            }
        }
    }

    @Override
    public void onGetVerifyCodeResult(boolean isSuccess, String errorMessage) {
        hideLoading();
        if (isSuccess) {
            Intent intent = new Intent(this, VerificationCodeActivity.class);
            intent.putExtra("PHONE", phoneNumber);
            // Request code 1; onActivityResult looks only at the result code, never at the request
            // code.
            startActivityForResult(intent, 1);
        } else {
            showToast(errorMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logged in on the code screen.
        if (resultCode == RESULT_OK) {
            // Any other result, such as backing out, leaves this screen open so the user can try
            // again.
            finish();
        }
    }

    // Login and binding are answered on the code screen.
    @Override
    public void onLoginResult(CommonResult result) {
    }

    @Override
    public void onBindPhoneResult(CommonResult result) {
    }
}
