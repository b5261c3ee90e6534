/*
 * Shows the about page in a WebView built at runtime and added into the llViewContent container of
 * the shared webview layout. The page address carries the app's version name as a query value,
 * links open inside the same view, and a loading indicator covers each page load. onDestroy takes
 * the view back out of the layout and destroys it.
 */
package com.veldavio.standard.module.me.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;

public class AboutMeActivity extends BaseActivity {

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
        setStatusBarColor(R.color.white);
        setTitle("关于我们");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);

        // Created with the application context and inserted by code, so the layout holds only the
        // container and onDestroy detaches and destroys the view explicitly.
        webView = new WebView(getApplicationContext());
        LinearLayout llViewContent = findViewById(R.id.llViewContent);
        llViewContent.addView(webView);

        //设置JavaScriptEnabled
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setHorizontalScrollBarEnabled(false); //水平不显示

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.getSettings().setSupportZoom(false);
        // LOAD_NO_CACHE makes every visit fetch the page from the network instead of a stored
        // copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient());

        //设置网页在WebView中打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start, including links followed inside the view, and hidden
                // again in onPageFinished.
                showLoadingWithMessage("");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //WbeView加载网页
                view.loadUrl(url);
                // Returning true after loading the URL here keeps navigation in this WebView
                // instead of handing the link to another app.
                return true;
            }
        });

        String url = String.format("https://web.foodapp.example/code/aboutus.html?version=%s",FoodStandardApplication.getInstance().getVersionName());
        if (!StringUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The view is detached from its parent first, as WebView.destroy expects, then
            // stopped, emptied and destroyed. Nulling the field makes any later pass skip this
            // block.
            LinearLayout llViewContent = (LinearLayout) (webView.getParent());
            llViewContent.removeView(webView);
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
