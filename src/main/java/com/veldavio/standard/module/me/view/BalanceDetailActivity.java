/*
 * Shows the balance history as a web page for the signed-in account. initView sets up the title
 * bar and the CommonX5WebView with the same settings as the task page. It links page loading to
 * the loading indicator and loads an address built from UserManager's account id. onDestroy
 * releases the web view.
 */
package com.veldavio.standard.module.me.view;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.util.UserManager;

/**
 * 余额明细
 */

public class BalanceDetailActivity extends BaseActivity {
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
        setTitleBarBackground(R.color.white);
        showBackButton(true);
        setBackIcon(R.drawable.comment_back);
        showTitle(true);
        setHeadTitle("余额明细");
        // The cast relies on activity_webview declaring webView as a CommonX5WebView.
        webView = (CommonX5WebView) findViewById(R.id.webView);

        //设置WEBView属性，能够执行javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        //设置是否显示垂直滚动否
        webView.setVerticalScrollBarEnabled(false);
        //设置是否显示水平滚动否
        webView.setHorizontalScrollBarEnabled(false);
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // Wide viewport with overview mode fits the page to the screen width, and zoom stays off
        // so that scale is fixed.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        // 不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A plain WebChromeClient is set; progress comes from the ProgressListener below instead.
        webView.setWebChromeClient(new WebChromeClient());
        //设置进度条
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
        // The account id is put in with %s, so the page is asked only for that account's history.
        String url = String.format("https://h5.app.example/#/recharge_detail?accountId=%s", UserManager.getInstance().getAccountId());
        if (!StringUtils.isEmpty(url))
        webView.loadUrl(url);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is stopped and emptied before destroy so it is idle when released, and setting
        // it to null makes a second call skip this block.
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
