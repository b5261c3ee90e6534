/*
 * Lets the signed-in user type feedback and submit it through an AccountActionPresenter, then
 * closes on success. The profile from DataCache supplies the account id, and the operator text in
 * the title bar triggers the submit. onResult ends the loading state begun at submit time.
 */
package com.veldavio.standard.module.me.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.AccountActionPresenter;
import com.veldavio.standard.module.me.view.callback.ResultView;

public class FeedBackActivity extends BaseActivity implements ResultView{

    private EditText etContent;

    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        return createAccountActionPresenter();
    }

    /**
     * Subclasses can override this factory to supply a different AccountActionPresenter to
     * createPresenter.
     */
    protected AccountActionPresenter createAccountActionPresenter() {
        return new AccountActionPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void onBundleReceived(Bundle bundle) {
        // The cached profile is read once here and onClick uses its account id, so the cache must
        // hold "userProfile" before this screen opens.
        userProfile = DataCache.getInstance().get("userProfile",UserProfile.class);
    }


    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        setTitle("意见反馈");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        setOperatorVisible(true);
        setOperatorText("提交");
        setOperatorTextColor(getResources().getColor(R.color.red));
        setOperatorOnClickListener(this);

        etContent = findViewById(R.id.etContent);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvOperator:
                String content = etContent.getText().toString();
                // Empty content only shows a toast and sends nothing. The loading indicator starts
                // just before the request so that onResult can hide it.
                if(StringUtil.isEmpty(content)){
                    showShortToast("反馈内容不能为空");
                    break;
                }
                showLoadingWithMessage("");
                ((AccountActionPresenter)presenter).submitFeedback(userProfile.getAccountId(),content);
        }
    }

    @Override
    public void onResult(boolean success, String message) {
        hideLoading();
        // On failure the screen stays open and shows the server's message; on success it thanks
        // the user and finishes.
        if (!success) {
            showShortToast(message);
        }else{
            showShortToast("提交成功，谢谢您的反馈");
            finish();
        }
    }
}
