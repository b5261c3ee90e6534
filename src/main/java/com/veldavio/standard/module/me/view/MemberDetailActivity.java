/*
 * Shows the current account's member details as a web page. The screen reuses the shared web view
 * layout and sets up a white title bar with a back icon. It then loads the member detail page,
 * passing the account id from UserManager in the query.
 */
package com.veldavio.standard.module.me.view;

import android.os.Bundle;

import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.standard.R;
import com.veldavio.standard.util.UserManager;

/**
 * 会员明细: The member's account details, as a web page of the current account.
 */
public class MemberDetailActivity extends BaseActivity {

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
        setHeadTitle("会员明细");
        CommonX5WebView webView = (CommonX5WebView) findViewById(R.id.webView);
        // Turns on the Web Storage API for the page.
        webView.getSettings().setDomStorageEnabled(true);
        // The id is formatted with %s, so whatever getAccountId returns goes into the query in its
        // string form.
        webView.loadUrl(String.format("https://h5.app.example/#/member_detail?accountId=%s",
                UserManager.getInstance().getAccountId()));
    }
}
