/*
 * Displays the H5 page of a VideoRelated object passed as the "videoRelated" extra, titled with
 * its name, in a WebView built in code and added to llViewContent. Links load in the same WebView,
 * a loading indicator covers each page load, and onDestroy detaches and destroys the WebView. Back
 * only performs the default handling.
 */
package com.veldavio.standard.module.index.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.model.entity.VideoRelated;

public class RelatedToolActivity extends BaseActivity {

    private WebView webView;
    /**
     * Set from the intent in initView and read right away for the title and URL, so the extra is
     * required.
     */
    private VideoRelated videoRelated;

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
        videoRelated = (VideoRelated) getIntent().getSerializableExtra("videoRelated");

        setStatusBarColor(R.color.white);
        // Concatenating with "" shows the text "null" when the name is null.
        setTitle("" + videoRelated.getName());
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        webView = new WebView(getApplicationContext());
        LinearLayout llViewContent = (LinearLayout) this.findViewById(R.id.llViewContent);
        llViewContent.addView(webView);
        // Overscroll effects are turned off along with both scrollbars.
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        // Every load fetches from the network rather than the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // The indicator shows with an empty message on each page start and is hidden in
                // onPageFinished.
                showLoadingWithMessage("");
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });

        // When the H5 URL is reported empty, nothing is loaded.
        if (!StringUtil.isEmpty(videoRelated.getH5Url()))
            webView.loadUrl(videoRelated.getH5Url());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached before loading stops and it is destroyed. Nulling the field
        // makes a repeated call skip this block.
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
        // No extra navigation happens here; back just finishes through the default handling.
        super.onBackPressed();
    }
}
