/*
 * Shows the H5 store page in a web view, in one of two modes chosen by the "entry" extra. With
 * "store" it lists stores with rewardId 0. With any other value it is a pickup screen for one
 * reward, and its info text and claim button appear once a page finishes. Tapping claim sends
 * receiveReward with the "type" extra; on success it broadcasts "refreshRewardAction" with the
 * rewardId, so MyPrizeActivity marks that prize received, then closes. Page links are routed to
 * the dialer, to StoreMapActivity or back into the view.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.model.entity.MyAddressProfile;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.ReceiveRewardPresenter;
import com.veldavio.standard.module.me.view.contract.ReceiveRewardView;
import com.veldavio.standard.util.UserManager;

/**
 * 实体门店自取
 */
public class PhysicalStoreActivity extends BaseActivity {
    private static final String TAG = PhysicalStoreActivity.class.getSimpleName();
    private CommonX5WebView webView;
    private int rewardId;//奖励ID
    private UserProfile userProfile;
    /**
     * Taken from the stored UserProfile and used only in the page URL. The claim request uses
     * UserManager's account id instead.
     */
    private int accountId;
    private TextView receiveRewardView, infoView;
    /**
     * Built in initView; rewardStatus is false in both branches.
     */
    String h5Url;

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        showBackButton(true);
        showTitleBar(true);
        setBackIcon(R.drawable.comment_back);
        infoView = findViewById(R.id.tvInfo);
        receiveRewardView = findViewById(R.id.tvReceiveReward);

        webView = findViewById(com.veldavio.payservice.R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading("");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The "entry" extra must be present, since equals is called on it. MyPrizeActivity
                // passes an empty string, which reveals the claim controls.
                if (!getIntent().getStringExtra("entry").equals("store")) {
                    infoView.setVisibility(View.VISIBLE);
                    receiveRewardView.setVisibility(View.VISIBLE);
                }
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "url" + url);
                // A "tel" link opens the dialer with that URI, and any failure to start it is
                // ignored.
                if (url.startsWith("tel")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else if (url.startsWith("plugin://addressDetail")) {
                    // latitude and longitude are read from the query values of the URL
                    Intent intent = new Intent(PhysicalStoreActivity.this, StoreMapActivity.class);
                    // Latitude is the text after the first '=' up to "longitude", without the '&'
                    // between them, and longitude is the text after the last '='. Either one not
                    // parsing as a double throws NumberFormatException.
                    intent.putExtra("latitude", Double.parseDouble(url.substring(url.indexOf("=") + 1,
                            url.indexOf("longitude")).replace("&", "")));
                    intent.putExtra("longitude",
                            Double.parseDouble(url.substring(url.lastIndexOf("=") + 1)));
                    // The map screen receives both coordinates as doubles.
                    startActivity(intent);
                } else {
                    // All other links load in this same view.
                    view.loadUrl(url);
                }

                // Returning true for every URL means the web view never navigates by itself.
                return true;
            }
        });

        userProfile = ChannelUtils.getInstance().getObject("userProfile",
                UserProfile.class);
        if (userProfile != null) {

            accountId = userProfile.getAccountId();
        }

        // Defaults to 0 when the caller passes no reward.
        rewardId = getIntent().getIntExtra("rewardId", 0);

        // "store" sends rewardId 0 and titles the page 实体店铺; otherwise the real rewardId is sent
        // under 门店自取.
        if (getIntent().getStringExtra("entry").equals("store")) {
            setTitleText("实体店铺");
            h5Url = String.format("https://h5.app.example/#/store?rewardId=%s&rewardStatus=%s&accountId=%s",
                    0, false, accountId);
        } else {
            setTitleText("门店自取");

            h5Url = String.format("https://h5.app.example/#/store?rewardId=%s&rewardStatus=%s&accountId=%s",
                    rewardId, false, accountId);

        }
        Log.e(TAG, "h5Url" + h5Url);
        if (!StringUtils.isEmpty(h5Url)) {
            webView.loadUrl(h5Url);
        }
    }

    @Override
    protected void initListener() {
        // Only the claim button is wired here.
        receiveRewardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvReceiveReward:
                // A presenter is created on each tap. Its view answers only onReceiveRewardResult,
                // and the other callbacks do nothing.
                ReceiveRewardPresenter rewardPresenter = new ReceiveRewardPresenter(
                        new ReceiveRewardView() {
                            @Override
                            public void onReceiveRewardResult(CommonResult commonResult) {
                                // On success, the broadcast carries this screen's rewardId, so the
                                // prize list can find the matching item before this activity
                                // finishes.
                                if (commonResult.isSuccess()) {
                                    showToast("领取奖励成功");
                                    Intent intent = new Intent("refreshRewardAction");
                                    intent.putExtra("rewardId", rewardId);
                                    sendBroadcast(intent);
                                    finish();
                                } else {
                                    showToast(commonResult.getErrorMessage());
                                }
                            }

                            @Override
                            public void onAddressProfileResult(MyAddressProfile myAddressProfile) {

                            }

                            @Override
                            public void onExchangeResult(boolean success, String msg) {

                            }
                        }
                );
                // "type" is what the prize list chose, for example "HELPYOURSELF" for store
                // pickup.
                rewardPresenter.receiveReward(UserManager.getInstance().getAccountId(), rewardId,
                        getIntent().getStringExtra("type"));


                break;
            // Opens LevelExplainationActivity.
            case R.id.tvOperator:
                startActivity(new Intent(this, LevelExplainationActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same teardown as the other web pages: stop, detach children, destroy, then null the
        // field.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }
}
