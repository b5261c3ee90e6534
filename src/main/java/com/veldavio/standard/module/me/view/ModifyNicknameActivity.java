/*
 * Edits the user's nickname and saves it through a ProfileActionPresenter. The current name
 * arrives as the "nickname" intent extra and fills the field, and a tap on the title-bar operator
 * checks the input and sends the update. When the presenter reports success, the new name is
 * written into the cached profile and handed back to the caller as the activity result.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.ProfileActionPresenter;
import com.veldavio.standard.module.me.view.callback.ActionResultView;

public class ModifyNicknameActivity extends BaseActivity implements ActionResultView {

    private EditText etNickname;

    private String originalNickname;

    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        return createProfileActionPresenter();
    }

    protected ProfileActionPresenter createProfileActionPresenter() {
        return new ProfileActionPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
    }

    @Override
    protected void onBundleReceived(Bundle bundle) {
        // originalNickname is compared with the edited text in onClick, so the launching intent
        // has to carry the "nickname" extra.
        originalNickname = getIntent().getStringExtra("nickname");
        userProfile = DataCache.getInstance().get("userProfile",UserProfile.class);
    }


    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        setTitle("修改昵称");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        setOperatorVisible(true);
        setOperatorText("确定");
        setOperatorTextColor(getResources().getColor(R.color.red));
        setOperatorOnClickListener(this);

        etNickname = findViewById(R.id.etNickname);
        etNickname.setText(originalNickname);
        // Places the cursor after the last character so typing continues at the end of the
        // prefilled name.
        Selection.setSelection(etNickname.getText(), etNickname.getText().toString().length());
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvOperator:
                String nickname = etNickname.getText().toString();
                if(StringUtil.isEmpty(nickname)){
                    showShortToast("昵称不能为空");
                    break;
                }
                // After the empty check, an unchanged name is rejected before any request is sent.
                if(originalNickname.equals(nickname)){
                    showShortToast("请修改昵称");
                    break;
                }
                showLoadingWithMessage("");
                ((ProfileActionPresenter)presenter).updateNickname(userProfile.getAccountId(),nickname);
        }
    }

    @Override
    public void onActionResult(boolean success, String message) {
        hideLoading();
        if (!success) {
            showShortToast(message);
        }else{
            showShortToast("修改昵称成功");
            // The field text is trimmed before it goes into the cached profile, which is written
            // back under "userProfile". Result code 0x2 with the "nickname" extra carries the new
            // name back to the launching screen.
            userProfile.setNickname(etNickname.getText().toString().trim());
            DataCache.getInstance().put("userProfile",userProfile);
            setResult(0x2, new Intent().putExtra("nickname", userProfile.getNickname()));
            finish();
        }
    }
}
