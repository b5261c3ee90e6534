/*
 * Shows the account's H5 points-detail page in a CommonX5WebView, with the account id from
 * UserManager in the URL. Unlike the pay and store screens, it tracks loading through the view's
 * own progress listener instead of a WebViewClient, so link handling is left to CommonX5WebView.
 * onDestroy stops the view and releases it.
 */
package com.veldavio.standard.module.me.view;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.util.UserManager;

/**
 * 积分明细H5版本
 */
public class PointDetailActivity extends BaseActivity {
    private CommonX5WebView webView;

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
        showTitleBar(true);
        setBackIcon(R.drawable.comment_back);
        showBackButton(true);
        setTitleText("积分明细");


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
        // pageStarted shows the loading indicator and pageFinished hides it, in the same pairing
        // the other screens get from a WebViewClient.
        webView.setOnProgressListener(new CommonX5WebView.ProgressListener() {
            @Override
            public void pageStarted() {
                showLoading("");
            }

            @Override
            public void pageFinished() {
                hideLoading();
            }
        });

        // The account id is placed into the query with %s, so a missing id still yields a
        // non-empty URL.
        String h5Url = String.format("https://h5.app.example/#/point_detail?accountId=%s",
                UserManager.getInstance().getAccountId());
        if (!StringUtils.isEmpty(h5Url)) {
            webView.loadUrl(h5Url);
        }
        Log.e("h5Url", "h5Url" + h5Url);


    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops, clears and destroys the view, then nulls the field so nothing touches it
        // afterwards.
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
