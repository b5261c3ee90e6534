/*
 * Shows the task list as a web page in a CommonX5WebView and turns task actions reported by that
 * page into app navigation. initView sets up the web view and links its page start and finish to
 * the loading indicator. It then loads the address passed in the "h5url" extra and installs an
 * OperatorCallBack whose finishMission sends each task key to a group of MainActivity or to
 * ModifyInfoActivity. onDestroy releases the web view after the base class has run.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.MainActivity;

/**
 * 全部任务页面
 */

public class AllMissionActivity extends BaseActivity {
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
        setHeadTitle("全部任务");
        showTitle(true);
        showBackButton(true);
        setBackIcon(R.drawable.comment_back);
        // The cast relies on the activity_webview layout declaring webView as a CommonX5WebView;
        // BalanceDetailActivity uses the same layout.
        webView = (CommonX5WebView) findViewById(R.id.webView);

        //设置WEBView属性，能够执行javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        //设置是否显示垂直滚动否
        webView.setVerticalScrollBarEnabled(false);
        //设置是否显示水平滚动否
        webView.setHorizontalScrollBarEnabled(false);
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // Wide viewport plus overview mode lay the page out at its own width and scale it to fit
        // the screen, and zoom is off so the user cannot change that scale.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        // 不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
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
        // With a missing or empty "h5url" extra nothing is loaded and the page stays blank.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("h5url")))
        webView.loadUrl(getIntent().getStringExtra("h5url"));
        // finishMission matches its argument against fixed task keys; a key not listed falls
        // through the switch and nothing happens.
        webView.setOperatorCallBack(new OperatorCallBack() {
            @Override
            public void finishMission(String url) {
                // 根据任务类型跳转到对应页面
                Intent intent = new Intent(AllMissionActivity.this, MainActivity.class);
                // Each branch that goes to MainActivity first broadcasts "indexposition" with the
                // group value for its task (2, 0 or 1), then starts MainActivity.
                Intent tabBroadcast = new Intent("indexposition");
                switch(url){
                    case "publishPost"://发布动态
                    case "commentPost"://评论动态
                    case "addDinnerCard"://展示晚间卡片
                    case "focusAccount"://关注账号
                        tabBroadcast.putExtra("indexposition",2);
                        sendBroadcast(tabBroadcast);
                        startActivity(intent);
                        break;
                    case "likeSV"://点赞小视频
                    case "shareSV"://分享小视频
                        tabBroadcast.putExtra("indexposition",0);
                        sendBroadcast(tabBroadcast);
                        startActivity(intent);
                        break;
                    case "commentTutorial"://评论心法
                    case "likeTutorial"://点赞心法
                    case "shareTutorial"://分享心法
                    case "uploadPicture"://上传照片
                        tabBroadcast.putExtra("indexposition",1);
                        sendBroadcast(tabBroadcast);
                        startActivity(intent);
                        break;
                    // Only this key opens ModifyInfoActivity, and it sends no broadcast.
                    case "completeMessage"://完善关于我
                        Intent modifyInfoIntent = new Intent(AllMissionActivity.this, ModifyInfoActivity.class);
                        startActivity(modifyInfoIntent);
                        break;
                }


            }
        });
    }

    @Override
    protected void initListener() {


    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping and detaching before destroy leave the view idle when it is released, and
        // setting the field to null makes a repeated teardown skip this block.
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
