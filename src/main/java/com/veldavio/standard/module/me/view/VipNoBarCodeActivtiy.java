/*
 * Shows the VIP code screen from the VipCenterProfile cached under "vipCenterProfile". initData
 * loads the profile's bar code image into an ImageCacheView and shows its VIP number in
 * space-separated groups of four. initView must run before initData, because initData writes to
 * the views that initView looks up. The profile must already be cached, since initData
 * dereferences it without a null check.
 */
package com.veldavio.standard.module.me.view;

import android.os.Bundle;
import android.widget.TextView;

import com.veldavio.common.base.activity.BaseActivity;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.model.entity.VipCenterProfile;

// VIP码
public class VipNoBarCodeActivtiy extends BaseActivity {

    private ImageCacheView barCodeImageView;

    private TextView vipNoView;

    private VipCenterProfile profile;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        profile = ChannelUtils.getInstance().get("vipCenterProfile", VipCenterProfile.class);

        // The profile's bar code value is handed to setImageSrc as the image source.
        barCodeImageView.setImageSrc(profile.getVipNoBarCode());
        StringBuilder sb = new StringBuilder();
        // Same grouping as VipCenterActivity: "12345678" shows as " 1234 5678".
        for (int i = 0; i < profile.getVipNo().length(); i++) {
            if (i % 4 == 0) {
                sb.append(" ");
            }
            sb.append(profile.getVipNo().charAt(i));
        }
        vipNoView.setText(sb.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipnobarcode);
    }

    /**
     * White toolbar with a back icon and the title 付款.
     */
    private void setupToolbar() {
        setToolbarBackground(R.color.white);
        // 导航栏
        setShowBack(true);
        setBackIcon(R.drawable.comment_back);
        setShowTitle(true);
        setToolbarTitle("付款");

    }

    @Override
    protected void initView() {
        setupToolbar();

        barCodeImageView = (ImageCacheView) findViewById(R.id.ivVipNoBarCode);
        vipNoView = (TextView) findViewById(R.id.tvVipNo);
    }

    @Override
    protected void initListener() {

    }

}
