/*
 * Shows the settings screen: it reports the on-disk cache size, clears cache directories, stores
 * the push and watch-video-without-wifi toggles, and routes taps to rating, about, protocol,
 * feedback and logout. The cache size is measured on a worker thread started in onStart and
 * delivered through the main-thread handler, which writes it into cacheText. Clearing writes "0KB"
 * through the same handler before a worker deletes the files. The text "0KB" also marks that there
 * is nothing to clear, so formatSize's zero output and the clear listener must keep producing
 * exactly that string. setListeners dereferences the view fields that initViews assigns, so it
 * relies on initViews having run first.
 */
package com.veldavio.standard.module;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.StatusBarUtils;
import com.veldavio.pushservice.PushManager;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.view.FeedBackActivity;
import com.veldavio.standard.module.me.view.LoginActivity;
import com.veldavio.standard.util.SlipButton;
import com.veldavio.standard.util.UserManager;

import java.io.File;
import java.math.BigDecimal;

public class SettingActivity extends BaseActivity implements SettingView {
    private TextView cacheText;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout markLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout feedBackLayout;
    private TextView logoutView;
    private SlipButton receivePushSwitch; //  接受push 推送
    private SlipButton wifiVideoSwitch; // wifi情况下看视频选择
    private int accountId;
    private UserProfile userProfile;

    /**
     * Created on the main thread when the activity is constructed, so messages posted from worker
     * threads are handled on the UI thread, where cacheText may be updated. Each message's obj is
     * the text to display.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            cacheText.setText(result);
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return createSettingPresenter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Measuring runs off the UI thread because it walks every file under the cache path. It
        // restarts each time the activity becomes visible, so the figure refreshes after the user
        // returns from other screens.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = calculateCacheSize();
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.obj = result;
                    message.sendToTarget();
                }
            }
        });
        thread.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any size message still queued, so it is not delivered after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 计算缓存大小
     */
    private String calculateCacheSize() {
        // Stays null when the path lookup or the measuring throws, and that null is what gets
        // posted to the handler.
        String cacheSize = null;
        try {
            String path = FoodStandardApplication.getInstance().getCachePath();
            File file = new File(path);
            cacheSize = getFormattedFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * Picks the largest unit in which the value is at least 1 and rounds it half-up to two
     * decimals. For example, 1536 gives 1.5 KB, printed as "1.50KB", and 3145728 gives "3.00MB".
     * Zero returns "0KB", and values under 1024 keep the raw double, so 500 prints as "500.0Byte".
     */
    public static String formatSize(double bytes) {
        String size;
        if (bytes == 0) {
            size = (int) bytes + "KB";
        } else if ((bytes / (1024)) < 1) {
            size = bytes + "Byte";
        } else if (bytes / (1024 * 1024) < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(bytes / 1024));
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            size = bigDecimal.toPlainString() + "KB";
        } else if (bytes / (1024 * 1024 * 1024) < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(bytes / (1024 * 1024)));
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            size = bigDecimal.toPlainString() + "MB";
        } else if (bytes / (1024.0 * 1024 * 1024 * 1024) < 1) {
            BigDecimal bigDecimal = new BigDecimal(Double.toString(bytes / (1024 * 1024 * 1024)));
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            size = bigDecimal.toPlainString() + "GB";
        } else {
            BigDecimal bigDecimal = new BigDecimal(bytes / (1024.0 * 1024 * 1024 * 1024));
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            size = bigDecimal.toPlainString() + "TB";
        }
        return size;
    }

    /**
     * Adds file lengths depth-first, recursing into subdirectories. Any exception is printed and
     * the total gathered so far is returned. This includes the exception raised when listFiles
     * returns null for a missing or unreadable path, so an absent cache measures as 0.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getFormattedFileSize(File file) throws Exception {
        return formatSize(getFolderSize(file));
    }

    //清除缓存
    protected DialogInterface.OnClickListener createClearCacheListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The label is set to "0KB" immediately, before the background deletion finishes,
                // so a second tap already sees the no-cache marker.
                showToast("清除完毕");
                Message msg = handler.obtainMessage();
                msg.obj = "0KB";
                msg.sendToTarget();
                // Deletion runs on a worker thread, clearing the external cache first and then the
                // internal one.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        clearExternalCache(getApplicationContext());
                        clearInternalCache(getApplicationContext());
                    }
                });
                thread.start();
            }
        };
    }

    /**
     * Deletes the contents of the external cache directory when external storage is mounted.
     */
    public static void clearExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Removes only the entries inside dir and leaves the directory itself in place. A null,
     * missing or non-directory argument is ignored, and failures on individual entries are not
     * reported.
     */
    private static void deleteContents(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    /**
     * A directory can only be deleted once it is empty, so its children go first. At the first
     * child that fails, the loop stops, the directory is kept and false is returned. Files and
     * emptied directories return the result of File.delete, and null returns false.
     */
    private static boolean deleteRecursively(File file) {
        boolean deleted = false;
        if (file != null) {
            boolean childrenDeleted = true;
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    boolean childDeleted = deleteRecursively(new File(file, children[i]));
                    if (!childDeleted) {
                        childrenDeleted = false;
                        break;
                    }
                }
            }
            if (childrenDeleted) {
                deleted = file.delete();
            }
        }
        return deleted;
    }

    public static void clearInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected SettingPresenter createSettingPresenter() {
        return new SettingPresenter(this);
    }

    @Override
    protected void initViews() {
        // A stored profile marks a logged-in user; without one, accountId keeps its default of 0,
        // which later skips the server push update.
        userProfile = ChannelUtils.getInstance().getObject("userProfile", UserProfile.class);
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        showHead(true);
        setBackImage(R.drawable.video_back);
        ImageView ivBack = (ImageView) findViewById(R.id.lyBack);
        ivBack.setPadding(0, DensityUtils.dp2px(this, 12f),
                0, DensityUtils.dp2px(this, 12f));
        showTitle(true);
        setHeadTitle("设置");
        setHeadTitleColor(Color.WHITE);
        setHeadBackground(R.color.color_fragment_user_bg);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.color_fragment_user_bg));
        findViewById(R.id.llMeRows).setVisibility(View.GONE);
        cacheText = (TextView) findViewById(R.id.tvCache);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rlClearCache);
        markLayout = (RelativeLayout) findViewById(R.id.rlMark);
        aboutLayout = (RelativeLayout) findViewById(R.id.rlAboutShifan);
        feedBackLayout = (RelativeLayout) findViewById(R.id.rlFeedBack);
        logoutView = (TextView) findViewById(R.id.tvLoginOut);
        receivePushSwitch = (SlipButton) findViewById(R.id.slReceiveNewInform);
        wifiVideoSwitch = (SlipButton) findViewById(R.id.slWatchVideoWithoutWifi);
        //控制是wifi下是否观看视频
        boolean isNotWifi = ChannelUtils.getInstance().getBoolean("isNoWifiWatchVideo", false);
        // 控制接不接收推送
        boolean isPush = ChannelUtils.getInstance().getBoolean("isReceivePush", true);
        // Push defaults to on and the wifi option to off when nothing has been stored yet.
        receivePushSwitch.setChecked(isPush);
        wifiVideoSwitch.setChecked(isNotWifi);

        // 如果登录的话,控制退出登录是否可见
        if (userProfile != null) {
            logoutView.setVisibility(View.VISIBLE);
        } else {
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {

        // Each of these rows routes to onClick below, which dispatches on the view id.
        clearCacheLayout.setOnClickListener(this);
        markLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        feedBackLayout.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        findViewById(R.id.rlProtocol).setOnClickListener(this);
        // 接收push消息
        receivePushSwitch.setmOnCheckedChangeListener(new SlipButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checkState) {
                // The choice is saved locally first, so it persists even when no account is logged
                // in; the server is told only when accountId is non-zero.
                ChannelUtils.getInstance().putBoolean("isReceivePush", checkState);
                receivePushSwitch.setChecked(checkState);
                if (accountId != 0) {
                    ((SettingPresenter) mPresenter).updatePushSetting(accountId, checkState);
                }
                if (checkState) {
                    // Push delivery on this device is switched to match the new state.
                    PushManager.getInstance().resumePush();
                } else {
                    PushManager.getInstance().stopPush();
                }
            }
        });
        // wifi情况下看视频
        wifiVideoSwitch.setmOnCheckedChangeListener(new SlipButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checkState) {
                ChannelUtils.getInstance().putBoolean("isNoWifiWatchVideo", checkState);
                wifiVideoSwitch.setChecked(checkState);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyBack:
                finish();

                break;
            case R.id.rlClearCache:
                // Compares against the marker produced both by formatSize for an empty cache and
                // by the clear listener.
                if (cacheText.getText().equals("0KB")) {
                    showToast("暂无缓存");
                } else {
                    showDialog(null, "确定要清除缓存", "确定",
                            "取消", createClearCacheListener(), null);
                }
                break;
            case R.id.rlMark:
                try {
                    // Opens the store page for this package. When no app handles the market
                    // scheme, startActivity throws, and a long toast is shown instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    showResToast(R.string.play_score_tips, Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
                break;
            case R.id.rlAboutShifan:
                Intent intent = new Intent(this,AboutMeActivity.class);
                intent.putExtra("h5url",String.format("http://h5.v2.recipes.example/#/aboutUs?version=%s",
                        FoodStandardApplication.getInstance().getVersionName()));
                intent.putExtra("title","关于悦厨");
                startActivity(intent);
                break;
            case R.id.rlFeedBack:
                // Feedback needs a session, so signed-out users are sent to the login flow
                // instead.
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().goToLogin(this);
                } else {
                    startActivity(new Intent(this, FeedBackActivity.class));
                }
                break;
            case R.id.tvLoginOut:
                showDialog("提示", "是否退出登录", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logging out removes the three stored profile entries, then closes this
                        // screen and opens the login screen.
                        ChannelUtils.getInstance().remove("userProfile");
                        ChannelUtils.getInstance().remove("myAddressProfile");
                        ChannelUtils.getInstance().remove("vipCenterProfile");
                        finish();
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
            case R.id.rlProtocol:
                Intent protocolIntent = new Intent(this,AboutMeActivity.class);
                protocolIntent.putExtra("h5url","http://h5.v2.recipes.example/#/protocol");
                protocolIntent.putExtra("title","用户协议");
                startActivity(protocolIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStatusChanged(boolean notifyToMe, String statusChanged) {

    }
}
