/*
 * Displays a web page in a WebView that is built in code and added to llViewContent, with the
 * title, URL and an isFromIndex flag taken from intent extras. Every link is loaded inside the
 * same WebView, and a loading indicator runs from each page start until that page finishes. When
 * the user leaves through the on-screen back button or system back, MainActivity is started first
 * unless isFromIndex was true. onDestroy detaches the WebView and destroys it.
 */
package com.veldavio.standard.module.index.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.MainActivity;

/**
 * 广告网页页面
 */
public class AdvertisingActivity extends BaseActivity {
    /**
     * Read from the "isFromIndex" extra. It defaults to false, so when the extra is missing,
     * leaving this page opens MainActivity.
     */
    private boolean fromIndex;
    private String title;
    private String h5Url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        title = getIntent().getStringExtra("title");
        h5Url = getIntent().getStringExtra("h5Url");
        fromIndex = getIntent().getBooleanExtra("isFromIndex", false);

        setStatusBarColor(R.color.white);
        setTitle(title);
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        // The WebView uses the application context and is added to llViewContent. onDestroy casts
        // its parent to LinearLayout, so it must stay a direct child of a LinearLayout.
        webView = new WebView(getApplicationContext());
        LinearLayout llViewContent = (LinearLayout) this.findViewById(R.id.llViewContent);
        llViewContent.addView(webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // The empty message shows a bare indicator. Each new page, including redirects and
                // followed links, shows it again until onPageFinished hides it.
                showLoadingWithMessage("");
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps navigation inside this WebView
                // instead of passing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // When StringUtil.isEmpty reports the URL empty, nothing is loaded and the page stays
        // blank.
        if (!StringUtil.isEmpty(h5Url))
            webView.loadUrl(h5Url);
    }

    @Override
    protected void initData() {
        // 返回
        findViewById(R.id.lyBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the page was not opened from the index, MainActivity is started with the zoom
                // transition before this activity finishes.
                if (!fromIndex) {
                    Intent intent = new Intent(AdvertisingActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before loading stops and it is destroyed. The
        // field is then nulled, so a repeated call skips this block.
        if (webView != null) {
            ((LinearLayout) webView.getParent()).removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the lyBack button: start MainActivity unless opened from
        // the index, then finish through the default handling.
        if (!fromIndex) {
            Intent intent = new Intent(AdvertisingActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
        }
        super.onBackPressed();
    }
}
