/*
 * Shows the member privileges web page for the signed-in account inside an embedded web view,
 * under a white title bar with a back button. initView sets up the view's settings and ties page
 * start and finish to the base activity's loading indicator. It then loads a fixed page address
 * that carries the account id as a query parameter. onDestroy stops and tears down the view.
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

public class MemberPrivilegeActivity extends BaseActivity {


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
        setTitleBarColor(R.color.white);
        showBack(true);
        setBackIcon(R.drawable.comment_back);
        showTitle(true);
        setHeadTitle("会员特权");
        // The id comes from another module's resource class, so the activity_webview layout must
        // hold a view with that id, and it must be a CommonX5WebView or the cast fails.
        webView = (CommonX5WebView) findViewById(com.veldavio.payservice.R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);//允许储存网页内容
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        // LOAD_NO_CACHE makes each visit fetch the page from the network instead of reusing a
        // cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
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
        // %s takes the account id exactly as UserManager returns it; a null id is written into the
        // query as the text "null".
        String url = String.format("https://h5.app.example/#/member_privileges?accountId=%s",UserManager.getInstance().getAccountId());
        if(!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs in order: stop loading, detach child views, destroy the view, then clear
        // the field so a second pass skips this block.
        if(webView!=null){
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
