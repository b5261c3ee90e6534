/*
 * Edits the user's personal signature, up to 30 characters. initData fills the input from the
 * stored profile and shows how many characters remain. A text watcher keeps that counter current
 * and trims input past the cap. The operator button sends the new text through
 * ModifyPersonalSignPresenter. onModifyPersonalSignResult saves it to the stored profile and
 * returns it to the caller with result code 0x4.
 */
package com.veldavio.standard.module.me.view;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.ModifyPersonalSignPresenter;
import com.veldavio.standard.module.me.view.contract.ModifyPersonalSignView;

import java.util.Timer;
import java.util.TimerTask;

public class ModifyPersonalSignActivity extends BaseActivity implements ModifyPersonalSignView {

    private UserProfile userProfile;
    private EditText signInput;
    private TextView wordCountView;
    /**
     * The cap is used both for the remaining-count label and for trimming in afterTextChanged.
     */
    private final int maxLength = 30;

    private String originalSign;
    /**
     * Holds the text seen in beforeTextChanged, whose length afterTextChanged compares against
     * maxLength.
     */
    private CharSequence textBeforeChange;

    private int selectionStart;
    private int selectionEnd;

    @Override
    protected BasePresenter initPresenter() {
        return createPresenter();
    }

    protected ModifyPersonalSignPresenter createPresenter() {
        return new ModifyPersonalSignPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_personalsign);
    }


    @Override
    protected void initData(Bundle bundle) {
        userProfile = ChannelUtils.getInstance().getObject("userProfile", UserProfile.class);
        if (userProfile != null) {
            originalSign = userProfile.getPersonalSign();
            // The counter shows maxLength minus the current length; for example, a 12-character
            // signature shows 18 remaining.
            int wordCount = StringUtils.isEmpty(originalSign) ? 0 :  originalSign.length();
            signInput.setText(StringUtils.isEmpty(originalSign) ? "" :  originalSign);
            // Puts the cursor at the end of the prefilled text.
            Selection.setSelection(signInput.getText(), signInput.getText().toString().length());
            wordCountView.setText("还能输入"+(maxLength - wordCount)+"个字");
        }
    }

    @Override
    protected void initView() {
        setTitleBarColor(R.color.white);
        showTitle(true);
        setHeadTitle("修改签名");
        showBack(true);
        showOperator(true);
        setOperatorText("确定");
        setOperatorTextColor(getResources().getColor(R.color.color_tabIndicator));
        setOperatorOnClickListener(this);

        wordCountView = (TextView) findViewById(R.id.tvLastNum);
        wordCountView.setVisibility(View.VISIBLE);
        signInput = (EditText) findViewById(R.id.etSign);
        signInput.setHint("请输入签名内容");
        showKeyboardDelayed();

    }

    /**
     * 延迟500毫秒弹出软键盘
     */
    private void showKeyboardDelayed(){
        // Each call creates a new Timer, whose background thread runs the task once after 500 ms.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(signInput, 0);
            }
        }, 500);
    }

    @Override
    protected void initListener() {
        signInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textBeforeChange = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!StringUtils.isEmpty(s.toString())){
                    // The count can briefly go negative; for example, 31 characters shows -1 until
                    // afterTextChanged trims the text.
                    wordCountView.setText("还能输入"+(maxLength - s.length())+"个字");
                }else{
                    wordCountView.setText("还能输入"+maxLength+"个字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = signInput.getSelectionStart();
                selectionEnd = signInput.getSelectionEnd();
                // When the text seen before the edit was already over the cap, the range from one
                // before the cursor to the selection end is deleted. For example, with the cursor
                // at 31 the character at index 30 is removed. The text is then set again with the
                // cursor at the end.
                if (textBeforeChange.length() > maxLength) {
                    showToast("您输入的字数超过限制");
                    s.delete(selectionStart - 1, selectionEnd);
                    signInput.setText(s);
                    signInput.setSelection(s.length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOperator:
                String personalSign = signInput.getText().toString();
                if(StringUtils.isEmpty(personalSign)){
                    showToast("请输入签名内容");
                    break;
                }

                // The comparison ignores case, so a change only in letter case counts as
                // unchanged. When no profile was stored, originalSign is null and this check never
                // matches.
                if(personalSign.equalsIgnoreCase(originalSign)){
                    showToast("请修改签名");
                    break;
                }

                ((ModifyPersonalSignPresenter) presenter).modifyPersonalSign(personalSign,userProfile);
                showLoading("");
                break;
        }
    }

    @Override
    public void onModifyPersonalSignResult(boolean isSuccess, String msg) {
        hideLoading();
        if (!isSuccess) {
            showToast(msg);
        } else {
            showToast("修改签名成功");
            // The trimmed input is what gets saved to the profile and returned. Result code 0x4 is
            // the code ModifyInfoActivity checks for REQUEST_PERSONAL_SIGN.
            userProfile.setPersonalSign(signInput.getText().toString().trim());
            ChannelUtils.getInstance().saveObject("userProfile", userProfile);
            Intent intent = new Intent();
            intent.putExtra("personalSign", signInput.getText().toString().trim());
            setResult(0x4, intent);
            finish();
        }
    }

}
