/*
 * Settings screen that shows the cache size and can clear it, and toggles per-account video
 * playback off Wi-Fi. It also opens the app's market page for rating, feedback and about, checks
 * for a new version, and logs out. Cache work runs on plain background threads that report back
 * through cacheHandler, which updates cacheText on the main thread; onDestroy drops any queued
 * message. The version check goes through VersionPresenter, which answers via showVersion. The
 * profile read once in initView decides whether logout, feedback and the video switch are usable.
 */
package com.veldavio.standard.module.me.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.UpdateDialogHelper;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.presenter.VersionPresenter;
import com.veldavio.standard.module.standard.view.contract.AppVersionView;

import java.io.File;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements AppVersionView{

    private TextView cacheText;
    private TextView logoutButton;
    private TextView versionText;
    private SwitchView videoSwitch;

    /**
     * Read once in initView and not refreshed. A login made while this screen stays open is not
     * reflected until the activity is created again.
     */
    private UserProfile userProfile;

    // 清理缓存的消息映射
    private Handler cacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message object is either the formatted size string from readCacheSize or the
            // literal 0KB posted after clearing. The handler was created during activity
            // construction on the main thread, so this runs there and may touch the view.
            String cacheSize = (String)msg.obj;
            cacheText.setText(cacheSize);
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        // The version presenter becomes the base presenter, and the version-check click later
        // casts it back to VersionPresenter.
        return createVersionPresenter();
    }

    protected VersionPresenter createVersionPresenter(){
        return new VersionPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 在子线程计算出cache大小并显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cache = readCacheSize();

                if(cacheHandler != null){
                    Message message = cacheHandler.obtainMessage();
                    message.obj = cache;
                    message.sendToTarget();
                }
            }
        }).start();
    }

    @Override
    protected void initView() {
        userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);

        setStatusBarColor(R.color.white);
        setTitle("设置");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        // The module rows section of this layout is hidden on this screen.
        findViewById(R.id.llModuleRows).setVisibility(View.GONE);
        cacheText = findViewById(R.id.tvCache);
        versionText = findViewById(R.id.tvVersion);
        logoutButton = findViewById(R.id.tvLogout);
        // 显示版本名
        versionText.setText(FoodStandardApplication.getInstance().getVersionName());


        // 非WiFi下播放视频开关
        videoSwitch = findViewById(R.id.svVideo);

        if(userProfile != null){
            logoutButton.setVisibility(View.VISIBLE);
            // The switch state is kept per account under the account id followed by
            // isNoWifiWatchVideo, with false as the default. For account id 42 the key is
            // 42isNoWifiWatchVideo.
            boolean isOpened = DataCache.getInstance().getBoolean(userProfile.getAccountId()+"isNoWifiWatchVideo",false);
            videoSwitch.setOpened(isOpened);
        }else{
            // When logged out, the switch shows off and the logout entry is hidden.
            videoSwitch.setOpened(false);
            logoutButton.setVisibility(View.GONE);
        }

        videoSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(SwitchView view) {
                // Only a logged-in user's choice is saved; otherwise a toast asks the user to log
                // in first.
                if(userProfile != null ){
                    DataCache.getInstance().putBoolean(userProfile.getAccountId()+"isNoWifiWatchVideo", true);
                    videoSwitch.setOpened(true);
                }else{
                    showShortToast("请先登录");
                }
            }

            @Override
            public void onClosed(SwitchView view) {
                if(userProfile != null){
                    DataCache.getInstance().putBoolean(userProfile.getAccountId()+"isNoWifiWatchVideo", false);
                    videoSwitch.setOpened(false);
                }else{
                    showShortToast("请先登录");
                }
            }
        });


    }

    @Override
    protected void initData() {
        findViewById(R.id.llMark).setOnClickListener(this);
        findViewById(R.id.llClearCache).setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        findViewById(R.id.llVersions).setOnClickListener(this);
        findViewById(R.id.llAboutMe).setOnClickListener(this);
        findViewById(R.id.llFeedBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llClearCache:
                // 清理缓存
                if (cacheText.getText().equals("0KB")) {
                    showShortToastRes(R.string.with_no_cache);
                } else {
                    showChoiceDialog(null, getResources().getString(R.string.sure_clear_cache), "确定", "取消", createClearCacheListener(), null);
                }
                break;

            case R.id.llMark:
                try {
                    // If no installed app can open the market URI, startActivity throws, and the
                    // catch shows a long toast instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (Exception e) {
                    showToastResWithDuration(R.string.play_score_tips, Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
                break;

            case R.id.llFeedBack:
                //反馈
                if(userProfile == null){
                    showShortToast("请先登录");
                }else{
                    startActivity(new Intent(this,FeedBackActivity.class));
                }
                break;

            case R.id.llAboutMe:
                //关于我们
                startActivity(new Intent(this,AboutMeActivity.class));
            break;

            case R.id.llVersions:

                // The toast comes first, and one second later the presenter checks this package
                // name and version name. The answer arrives in showVersion.
                showShortToast("正在检查新版本");
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        ((VersionPresenter) presenter).checkVersion(FoodStandardApplication.getInstance().getPackageName(), FoodStandardApplication.getInstance().getVersionName());
                    }
                }, 1000);
                break;

            case R.id.tvLogout:
                //退出登录
                DataCache.getInstance().remove("userProfile");
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 计算缓存大小
     */
    private String readCacheSize() {
        // 系统保存的缓存
        String formatSize = null;
        try{
            // Exceptions while measuring are printed and null is returned. onStart still posts
            // that null to the handler.
            formatSize = com.veldavio.standard.module.SettingActivity.getFormattedFileSize(new File(FoodStandardApplication.getInstance().getCachePath()));
        }catch(Exception e){
            e.printStackTrace();
        }
        return formatSize;
    }

    /**
     * 创建清理缓存的点击事件　
     */
    protected DialogInterface.OnClickListener createClearCacheListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, the label is set to 0KB at once, and the external and internal
                // caches are then cleared on a background thread. The label therefore changes
                // before deletion finishes.
                showShortToastRes(R.string.clear_cache_end);
                Message message = cacheHandler.obtainMessage();
                message.obj = "0KB";
                message.sendToTarget();
                // 在子线程中清除缓存
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        com.veldavio.standard.module.SettingActivity.clearExternalCache(getApplicationContext());
                        com.veldavio.standard.module.SettingActivity.clearInternalCache(getApplicationContext());
                    }
                }).start();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放message
        if (cacheHandler != null) {
            // Passing null removes every pending message and callback of this handler, so a size
            // computed after the activity is gone is not delivered.
            cacheHandler.removeCallbacksAndMessages(null);
        }
    }

    //版本相关回调
    @Override
    public void showVersion(AppVersionInfo info) {
        // A null info means the presenter found no newer version; otherwise the update dialog is
        // shown for that info.
        if(info == null){
            showShortToast("已经是最新版本");
        }else{
            UpdateDialogHelper.getInstance(this).showUpdateDialog(this, info, true);
        }
    }

    @Override
    public void showDeviceInfoReported(boolean success) {

    }
}
