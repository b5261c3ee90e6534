/*
 * Shows the account's H5 payment page inside a CommonX5WebView, with the account id from
 * UserManager in the URL. The loading indicator appears when a page starts and goes away when it
 * finishes. Every navigation is loaded inside the same view. onDestroy stops the view and releases
 * it.
 */
package com.veldavio.standard.module.me.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.util.UserManager;

/**
 * 付款H5版本
 */
public class PayActivity extends BaseActivity {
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
        setTitleText("付款");
        // The view id comes from the payservice module's resources, although the layout is this
        // module's activity_webview.
        webView = findViewById(com.veldavio.payservice.R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        // With LOAD_NO_CACHE, each visit fetches the page afresh.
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

                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        String h5Url = String.format("https://h5.app.example/#/pay?accountId=%s",
                UserManager.getInstance().getAccountId());
        if (!StringUtils.isEmpty(h5Url)) {
            webView.loadUrl(h5Url);
        }


    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops loading, detaches children and destroys the view; nulling the field keeps later
        // calls from reaching a destroyed view.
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
