/*
 * Member level screen that hosts a web page in a CommonX5WebView and passes the account id from
 * UserManager to it as a query value. The page calls back into the activity through
 * OperatorCallBack to open further screens. A loading indicator follows the page start and finish
 * events. The toolbar's level-explanation text opens LevelExplainationActivity, and onDestroy
 * tears down the web view and ImmersionBar.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.veldavio.common.base.activity.BaseActivity;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.MainActivity;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.util.UserManager;

/**
 * 会员等级
 */

public class VipLevelActivity extends BaseActivity {


    private Toolbar toolbar;
    private UserProfile userProfile;
    /**
     * Set from the cached "userProfile" in initView and left at 0 when none is cached; the page
     * URL takes UserManager's id instead.
     */
    private int accountId;

private com.gyf.barlibrary.ImmersionBar immersionBar;

    private CommonX5WebView webView;

    @Override
    protected BasePresenter initPresenter() {

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar flag is set ahead of super.onCreate; the layout supplies its own Toolbar,
        // found in initView.
        setShowToolbar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viplevel);

    }

    @Override
    protected void initView() {

// 初始化
        immersionBar = com.gyf.barlibrary.ImmersionBar.with(this);
        // Transparent status bar with light text over the page.
        immersionBar.statusBarDarkFont(false)
                .transparentStatusBar()
                .init();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The click is handled by this activity's onClick.
        toolbar.findViewById(R.id.tvLevelExplaination).setOnClickListener(this);

        // The web view id comes from the payservice module's R class.
        webView = (CommonX5WebView) findViewById(com.veldavio.payservice.R.id.webView);
        // JavaScript and DOM storage are on for the page; the wide viewport with overview mode
        // fits the page width to the screen, and zoom is off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存

        webView.setWebChromeClient(new WebChromeClient());
        // Callbacks from the page: toAllMission opens a link in AllMissionActivity, and finishMission
        // switches the MainActivity tab.
        webView.setOperatorCallBack(new OperatorCallBack() {
            @Override
            public void toAllMission(String path) {

                Intent intent = new Intent(VipLevelActivity.this, AllMissionActivity.class);
                // A path "/all" with account 42 opens "/all?accountId=42", passed in the "h5url"
                // extra.
                intent.putExtra("h5url", path + "?accountId=" + UserManager.getInstance().getAccountId());
                startActivity(intent);
            }

            @Override
            public void finishMission(String action) {


                Intent intent = new Intent(VipLevelActivity.this, MainActivity.class);
                Intent tabBroadcast = new Intent("indexposition");

                // likeSV and shareSV select tab 0; the picture and tutorial actions select tab 1;
                // the post, comment, dinner card and follow actions select tab 2. The broadcast
                // goes out before MainActivity is started, and any other action does nothing.
                switch (action) {
                    case "likeSV":
                    case "shareSV":

                        tabBroadcast.putExtra("indexposition",0);
                        sendBroadcast(tabBroadcast);
                        startActivity(intent);
                        break;
                    case "uploadPicture":
                    case "commentTutorial":
                    case "likeTutorial":
                    case "shareTutorial":

                        tabBroadcast.putExtra("indexposition",1);
                        sendBroadcast(tabBroadcast);
                        startActivity(intent);
                        break;

                    case "publishPost":
                    case "commentPost":
                    case "addDinnerCard":
                    case "focusAccount":
                        tabBroadcast.putExtra("indexposition",2);
                        sendBroadcast(tabBroadcast);
                        startActivity(intent);
                        break;

                }


            }
        });
        webView.setOnProgressListener(new CommonX5WebView.ProgressListener() {
            @Override
            public void pageStarted() {
                // Each page start shows the loading indicator with an empty message; pageFinished
                // hides it.
                showLoading("");
            }

            @Override
            public void pageFinished() {
                hideLoading();
            }
        });

        // Null when nothing has been cached under "userProfile".
        userProfile = ChannelUtils.getInstance().get("userProfile", UserProfile.class);

        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }


        // The %s receives UserManager's account id, so account 42 ends the address with
        // accountId=42.
        String url = String.format("https://h5.v2.app.example/#/member_level?accountId=" + "%s", UserManager.getInstance().getAccountId());
        Log.e("TAG", url);

        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initListener() {
        // The navigation icon closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     finish();
                                                 }
                                             }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvLevelExplaination:
                Intent intent = new Intent(this, LevelExplainationActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Loading is stopped and child views removed before destroy; the field is then set to
        // null.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // ImmersionBar is released together with the activity.
        if (immersionBar != null)
            immersionBar.destroy();

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
