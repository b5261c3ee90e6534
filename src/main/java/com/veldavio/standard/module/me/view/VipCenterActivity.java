/*
 * Member center screen: each resume shows the balance from the VipCenterProfile cached in
 * ChannelUtils under "vipCenterProfile". When an account id is set, it then asks
 * VipCenterPresenter for a fresh profile. The presenter answers through showVipCenterProfile. That
 * method fills the avatar, nickname, level icon, spaced VIP number, balance and points, then
 * writes the profile back to the same cache key that VipNoBarCodeActivtiy reads. Taps on the
 * labelled views and their icons all go through one onClick, which opens the balance, pay, points,
 * privilege, detail or points-mall screens.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.base.activity.BaseActivity;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.widget.CircleImageView;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.model.entity.VipCenterProfile;
import com.veldavio.standard.module.me.presenter.VipCenterPresenter;
import com.veldavio.standard.module.me.view.contract.VipCenterView;
import com.veldavio.standard.module.me.view.integral.IntegralMallActivity;
import com.veldavio.standard.util.UserManager;

import java.text.DecimalFormat;

// 会员中心
public class VipCenterActivity extends BaseActivity implements VipCenterView {

    // 个人信息
    CircleImageView avatarView;

    TextView nickNameView;
    ImageView levelView;

    /**
     * Shows the VIP number split into groups of four by showProfile.
     */
    TextView vipNoView;

    /**
     * Both this view and barCodeView open PayActivity.
     */
    TextView payView;

    // VIP码
    ImageView barCodeView;

    // 余额
    TextView balanceView;

    /**
     * Taps here and on balanceView both open BalanceActivity.
     */
    TextView showBalanceView;

    // 积分
    TextView pointView;

    TextView showPointView;

    // 会员特权
    ImageView privilegeIconView;
    TextView privilegeView;

    // 会员明细
    ImageView detailIconView;
    TextView detailView;

    /**
     * Profile last read from the cache in onResume; showProfile works on the profile passed to it,
     * not on this field.
     */
    VipCenterProfile profile;

    @Override
    protected BasePresenter initPresenter() {
        return createPresenter();
    }

    protected VipCenterPresenter createPresenter() {
        return new VipCenterPresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }
    @Override
    protected void onResume() {
        super.onResume();

        // Profile cached by an earlier showVipCenterProfile call, so a balance can appear before
        // the network answer arrives.
        profile = ChannelUtils.getInstance().get("vipCenterProfile", VipCenterProfile.class);
        // balanceView stays null until initView has run, hence the check.
        if(profile != null && balanceView != null){

            // The balance is held in cents: 12345 becomes 123.45 and shows as "¥ 123.45"; the
            // "0.00" pattern keeps two decimals, so 500 shows "¥ 5.00".
            double balance = profile.getBalance() / 100.0;
            DecimalFormat format = new DecimalFormat("0.00");
            balanceView.setText("¥ " + format.format(balance));
        }

        // With an account id of 0 no request is sent, and only the cached balance is shown.
        if(UserManager.getInstance().getAccountId() != 0){
            ((VipCenterPresenter) presenter).getVipCenterProfile(UserManager.getInstance().getAccountId());
        }
    }


    /*
        Toolbar设置
     */
    private void setupToolbar() {
        setShowBack(true);
        setBackIcon(R.drawable.video_back);
        ImageView backButton = (ImageView) findViewById(R.id.lyBack);
        // The back icon gets 12dp padding above and below, converted to pixels.
        backButton.setPadding(0, DensityUtils.dp2px(this,12), 0, DensityUtils.dp2px(this,12));

        setToolbarTitle("会员中心");
        setToolbarTitleColor(getResources().getColor(R.color.white));

        setToolbarBackground(R.color.vip_center_info_bg);

        // Status bar set up before its color is applied below.
        com.veldavio.common.util.StatusBarUtils.initStatusBar(this);
        setShowTitle(true);
        setStatusBarColor(R.color.vip_center_info_bg);
    }

    @Override
    protected void initView() {

        // Toolbar setup runs first; the views found below are used later by initListener, onResume
        // and showProfile.
        setupToolbar();

        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        nickNameView = (TextView) findViewById(R.id.tvNickName);
        levelView = (ImageView) findViewById(R.id.ivLevel);
        vipNoView = (TextView) findViewById(R.id.tvVipNo);
        payView = (TextView) findViewById(R.id.tvPay);
        barCodeView = (ImageView) findViewById(R.id.ivVipNoBarCode);
        balanceView = (TextView) findViewById(R.id.tvBalance);
        showBalanceView = (TextView) findViewById(R.id.tvShowBalance);
        pointView = (TextView) findViewById(R.id.tvPoint);
        showPointView = (TextView) findViewById(R.id.tvShowPoint);

        privilegeIconView = (ImageView) findViewById(R.id.ivMemberPrivilege);
        privilegeView = (TextView) findViewById(R.id.tvMemberPrivilege);

        detailIconView = (ImageView) findViewById(R.id.ivMemberDetails);
        detailView = (TextView) findViewById(R.id.tvMemberDetails);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
    }

    @Override
    protected void initListener() {

        // Every view is registered with this activity, and onClick dispatches on the view id.
        balanceView.setOnClickListener(this);
        showBalanceView.setOnClickListener(this);
        pointView.setOnClickListener(this);
        showPointView.setOnClickListener(this);
        payView.setOnClickListener(this);
        barCodeView.setOnClickListener(this);

        privilegeIconView.setOnClickListener(this);
        privilegeView.setOnClickListener(this);
        detailIconView.setOnClickListener(this);
        detailView.setOnClickListener(this);

        findViewById(R.id.ivIntegralMall).setOnClickListener(this);
        findViewById(R.id.tvIntegralMall).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each case pair sends a text view and its companion view to one screen; ids not listed
        // are ignored.
        switch (v.getId()) {
            // 余额
            case R.id.tvBalance:
            case R.id.tvShowBalance:
                Intent intentBalance = new Intent(this, BalanceActivity.class);
                startActivity(intentBalance);
                break;

            // 付款
            case R.id.tvPay:
            case R.id.ivVipNoBarCode:
                Intent payIntent = new Intent(this, PayActivity.class);
                startActivity(payIntent);
                break;

            // 积分
            case R.id.tvPoint:
            case R.id.tvShowPoint:
                Intent intentPoint = new Intent(this, PointDetailActivity.class);
                startActivity(intentPoint);
                break;
            case R.id.ivMemberPrivilege:
            case R.id.tvMemberPrivilege:
                Intent intentMemberPrivilege = new Intent(this, MemberPrivilegeActivity.class);
                startActivity(intentMemberPrivilege);
                break;
            case R.id.ivMemberDetails:
            case R.id.tvMemberDetails:
                Intent intentMemberDetail = new Intent(this, MemberDetailActivity.class);
                startActivity(intentMemberDetail);
                break;

            case R.id.ivIntegralMall:
            case R.id.tvIntegralMall:
                startActivity(new Intent(this, IntegralMallActivity.class));
                break;
        }
    }

    private void showProfile(VipCenterProfile profile) {

        // Glide loads the avatar address into the circular view.
        Glide.with(this).load(profile.getAvatar()).into(avatarView);
        nickNameView.setText(profile.getNickName());

        setLevelIcon(profile.getRank());

        // A space goes before every group of four characters, so "12345678" becomes " 1234 5678",
        // with a leading space; an empty number gives an empty string.
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<profile.getVipNo().length();i++){
            if(i%4 == 0){
                sb.append(" ");
            }
            sb.append(profile.getVipNo().charAt(i));
        }
        vipNoView.setText(sb.toString());

        // 余额
        double balance = profile.getBalance() / 100.0;
        DecimalFormat format = new DecimalFormat("0.00");
        balanceView.setText(format.format(balance));
        // Points are shown as their plain string form.
        pointView.setText(profile.getPoint() + "");
    }

    /**
     * Ranks 1 to 10 pick my_v1 to my_v10; any other rank leaves the current icon in place.
     */
    public void setLevelIcon(int rank) {

        // 等级图标
        switch (rank) {
            case 1:
                levelView.setImageResource(R.drawable.my_v1);
                break;
            case 2:
                levelView.setImageResource(R.drawable.my_v2);
                break;
            case 3:
                levelView.setImageResource(R.drawable.my_v3);
                break;
            case 4:
                levelView.setImageResource(R.drawable.my_v4);
                break;
            case 5:
                levelView.setImageResource(R.drawable.my_v5);
                break;
            case 6:
                levelView.setImageResource(R.drawable.my_v6);
                break;
            case 7:
                levelView.setImageResource(R.drawable.my_v7);
                break;
            case 8:
                levelView.setImageResource(R.drawable.my_v8);
                break;
            case 9:
                levelView.setImageResource(R.drawable.my_v9);
                break;
            case 10:
                levelView.setImageResource(R.drawable.my_v10);
                break;
        }
    }

    @Override
    public void showVipCenterProfile(VipCenterProfile profile) {

        // Loading is hidden even for a null profile, which leaves both the screen and the cache
        // unchanged.
        hideLoading();
        if (profile != null) {
            showProfile(profile);
            // Cached after display, so the next onResume and VipNoBarCodeActivtiy can read it.
            ChannelUtils.getInstance().put("vipCenterProfile", profile);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
