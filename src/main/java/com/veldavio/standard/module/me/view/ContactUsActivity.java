/*
 * Shows the contact page in a WebView that is created at runtime and placed in the llViewContent
 * container, with links kept inside the view and a loading indicator during each page load.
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
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;

public class ContactUsActivity extends BaseActivity {

    private WebView webView;
    @Override
    protected BasePresenter createPresenter() {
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
        setTitle("联系我们");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);

        // The view is made with the application context and added by code into the layout.
        // onCreate must already have set that layout, or findViewById cannot find llViewContent.
        webView = new WebView(getApplicationContext());
        LinearLayout llViewContent = findViewById(R.id.llViewContent);
        llViewContent.addView(webView);

        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setHorizontalScrollBarEnabled(false); //水平不显示
        // JavaScript stays at the WebView default of off. Wide viewport with overview mode scales
        // the page to the screen width, and LOAD_NO_CACHE fetches it fresh each time.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient());


        //设置网页在WebView中打开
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
                //WbeView加载网页
                view.loadUrl(url);
                // Returning true after loading the URL keeps the link in this WebView rather than
                // passing it to an outside browser.
                return true;
            }
        });

        String url = "https://web.foodapp.example/code/connecting.html";
        if (!StringUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initData() {
    }

}
