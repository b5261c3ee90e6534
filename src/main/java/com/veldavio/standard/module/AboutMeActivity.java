/*
 * Shows one web page in a WebView that is built in code and added to llViewContent, with the title
 * set from the intent. The WebViewClient ties the host's loading dialog to page loads and keeps
 * links inside the view, and onDestroy detaches and destroys the WebView.
 */
package com.veldavio.standard.module;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;

/**
 * A web page screen: loads the "h5url" it is given under the "title" it is given.
 */
public class AboutMeActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; this screen only hosts the web view.
        return null;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);
        setTitle(getIntent().getStringExtra("title"));
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        // The WebView gets the application context, not the activity, and is released by hand in
        // onDestroy.
        webView = new WebView(getApplicationContext());
        ((LinearLayout) findViewById(R.id.llViewContent)).addView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // JavaScript and DOM storage are on, and LOAD_NO_CACHE makes every load go to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingWithMessage("");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView; returning true stops the system from
                // handing the URL elsewhere.
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra("h5url");
        // A missing or empty h5url leaves the page blank.
        if (!StringUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset make a second call do nothing.
        if (webView != null) {
            ((LinearLayout) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
