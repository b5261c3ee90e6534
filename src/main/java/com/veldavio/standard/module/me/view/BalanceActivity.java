/*
 * Shows the user's balance and links to recharging and to the balance history. onResume reads the
 * cached VipCenterProfile from ChannelUtils each time the screen comes back, so a balance written
 * by ChargeBalanceActivity is shown on return. The title-bar operator text opens
 * BalanceDetailActivity and the charge text opens ChargeBalanceActivity, both through onClick.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.model.entity.VipCenterProfile;

import java.text.DecimalFormat;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;

/**
 * 我的余额
 */

public class BalanceActivity extends BaseActivity {
    TextView balanceText;
    TextView chargeBalanceText;
    private VipCenterProfile vipProfile;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The balance is an integer in hundredths: dividing by 100 and formatting with "0.00"
        // turns 12345 into "¥ 123.45" and 5 into "¥ 0.05". With no cached profile, or before the
        // view is found, the text keeps its layout value.
        vipProfile = ChannelUtils.getInstance().getObject("vipCenterProfile", VipCenterProfile.class);
        if (vipProfile != null && balanceText != null) {
            double balance = (double) vipProfile.getBalance() / 100;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            balanceText.setText("¥ " + decimalFormat.format(balance));//format 返回的是字符串
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
    }

    private void setupToolbar() {
        showBackButton(true);
        setBackIcon(R.drawable.comment_back);  //设置返回键图标
        setTitleBarBackground(R.color.white);
        showTitle(true);
        setHeadTitle("余额");
        // The operator slot becomes a history link, and its click reaches onClick with the id
        // R.id.tvOperator.
        setOperatorText("余额明细");
        showOperator(true);
        setOperatorTextColor(getResources().getColor(R.color.text_color3));
    }

    @Override
    protected void initView() {
        setupToolbar();
        balanceText = (TextView) findViewById(R.id.tvBalance);
        chargeBalanceText = (TextView) findViewById(R.id.tvChargeBalance);
    }

    @Override
    protected void initListener() {
        // Both the operator text and the charge text use this activity as their listener, so
        // onClick branches on the view id.
        setOperatorOnClickListener(this);
        chargeBalanceText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id falls to the default case and does nothing.
        switch (v.getId()) {
            case R.id.tvChargeBalance: {
                Intent intent = new Intent(BalanceActivity.this, ChargeBalanceActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.tvOperator://操作栏
                Intent intent = new Intent(BalanceActivity.this, BalanceDetailActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
