/*
 * Shows a full-screen portrait splash page, with an advertisement image cached by an earlier
 * launch, then moves on to the guide page on first launch or the main page after that. onCreate
 * sets up the window, records the start time, shows the cached ad and starts a background refresh
 * of it, then either asks for runtime permissions or starts the wait at once; when it asks, the
 * permission result handler starts the wait instead. The wait is a countdown of handler messages
 * whose what field holds the seconds left, and enterNextScreen, the ad tap and onDestroy all clear
 * that handler. The ad image lives in one file under AD_CACHE_DIR, and its source URL, title and
 * page link sit in the advertisement SharedPreferences, so the next launch can show the image and
 * compare it with the server's answer.
 */
package com.veldavio.standard.module;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.FileUtils;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.config.AppConstants;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.index.view.AdvertisingActivity;
import com.veldavio.standard.util.BitmapLoader;
import com.veldavio.standard.util.BitmapUtils;
import com.veldavio.standard.util.SearchHistory;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Starting value of the countdown: the handler shows it and each lower number for one second,
     * so the page lasts about three seconds unless skipped.
     */
    private final int countdownSeconds = 3;
    private final int minDelaySeconds = 2;
    /**
     * Set in onCreate before the layout is inflated; the fixed-delay branch of waitThenEnter
     * measures its two seconds from this time.
     */
    private long startTime = 0;
    /**
     * Picks the branch in waitThenEnter: true runs the visible skip countdown, false waits out a
     * fixed delay measured from startTime.
     */
    private boolean countdownEnabled = true;


    private View skipLayout;
    private TextView skipText;
    /**
     * Created on the main thread, so its messages and posted runnables run there and may touch
     * views. msg.what is the seconds left: 3 shows "3s跳过" and a second later sends 2, then 1, and
     * when 0 arrives the page is left.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                skipText.setText(msg.what + "s跳过");
                final int nextSeconds = msg.what - 1;
                // The runnable is posted through this same handler, so
                // removeCallbacksAndMessages(null) in enterNextScreen or onDestroy drops it before
                // it can run and read the field after that field is set to null.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(nextSeconds);
                    }
                }, 1000);
            } else {
                enterNextScreen();
            }
        }
    };
    private ImageView adImage;
    /**
     * Filled from the ad response's type on the fetch thread; only the value "AD" lets a tap on
     * the image open the ad page.
     */
    private String adType;
    private String detailId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //以下代码实现全屏效果
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature and window flags are set before super.onCreate and setContentView,
        // since a window feature must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 固定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
        // 6.0及以上系统需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int flashlightPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.FLASHLIGHT);
            int callPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            // If any one of the five is missing, all five are requested under code 1 and the wait
            // starts from onRequestPermissionsResult; otherwise it starts here at once.
            if ((writePermission != PackageManager.PERMISSION_GRANTED)
                    || (cameraPermission != PackageManager.PERMISSION_GRANTED)
                    || (readPermission != PackageManager.PERMISSION_GRANTED)
                    || (flashlightPermission != PackageManager.PERMISSION_GRANTED)
                    || (callPermission != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.FLASHLIGHT,
                                Manifest.permission.CALL_PHONE},
                        1);
            } else {
                waitThenEnter();
            }
        } else {
            waitThenEnter();
        }
        // Runs whether or not the permission dialog was shown.
        createAppDirs();
    }

    /**
     * Binds views, makes the skip area leave at once, shows the ad image saved by an earlier
     * launch if its file decodes, and then starts the background refresh of that ad.
     */
    private void initViews() {
        adImage = (ImageView) findViewById(R.id.ivAdvertisement);
        skipText = (TextView) findViewById(R.id.tvSkip);
        skipLayout = findViewById(R.id.llSkip);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterNextScreen();
            }
        });
        // A null result leaves the image view with no ad and no tap handler; only the skip area
        // and the countdown remain.
        Bitmap bmp = BitmapUtils.decodeBitmap(AppConstants.AD_CACHE_DIR + "advertisement.png", 720, 1080);
        if (bmp != null) {
            adImage.setImageBitmap(bmp);
            SharedPreferences sharedPreferences = FoodStandardApplication.getInstance().getSharedPreferences("advertisement", Context.MODE_PRIVATE);
            // These are the link and title stored with the cached image by downloadAdvertisement,
            // not values from the current response; both default to an empty string.
            final String adH5Url = sharedPreferences.getString("adH5", "");
            final String title = sharedPreferences.getString("title", "");
            if (StringUtil.isEmpty(adH5Url) && "AD".equals(adType)) {
                skipLayout.setVisibility(View.GONE);
            }
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // adType is filled in by fetchAdvertisement's background thread. Until then,
                    // and after a response with no ad or an ad of another type, taps are ignored.
                    if (!"AD".equals(adType)) {
                        return;
                    }
                    // Cancelling the countdown first keeps it from also calling enterNextScreen
                    // after the ad page opens.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                    if ("AD".equals(adType)) {
                        // Fullscreen is dropped before the next activity starts, as
                        // enterNextScreen does for the main page.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        Intent intent = new Intent(SplashActivity.this, AdvertisingActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("h5Url", adH5Url);
                        startActivity(intent);
                        finish();
                    }
                }

            });
        }
        fetchAdvertisement();
    }

    /**
     * Both branches end in enterNextScreen; the countdown one shows the seconds left on the skip
     * text.
     */
    private void waitThenEnter() {
        // 倒计时结束或等待两秒后进入下一页
        if (countdownEnabled) {
            // The field is null once enterNextScreen or an ad tap has run, so a permission result
            // arriving after that starts nothing.
            if (handler != null) {
                handler.sendEmptyMessage(countdownSeconds);
            }
        } else {
            long nowTime = System.currentTimeMillis();
            Log.e("nowTime :  loadTime", nowTime + "   " + startTime);
            // Time left to reach two seconds after startTime: 1500 ms already gone gives 500 ms,
            // 2500 ms gives -500, and Handler treats a negative delay as zero, so the runnable
            // runs as soon as possible.
            long between = 2000 - nowTime + startTime;
            // This local handler is separate from the field, so the cleanup in enterNextScreen and
            // onDestroy does not cancel this post.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    enterNextScreen();
                }
            }, between);
        }
    }


    /**
     * Refreshes the cached ad on a worker thread; the response decides whether the saved image is
     * kept, deleted or replaced. A request, IO or JSON error, including any missing key, is only
     * logged and leaves the cache as it was.
     */
    public void fetchAdvertisement() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String response = HttpClient.get("https://api.sample.example/v1/home/openAd");
                    Log.e(TAG, response);
                    JSONObject responseJson = new JSONObject(response);
                    // getString returns resultData as text even when it is an object, so its
                    // length can be checked before it is parsed: a two-character value such as {}
                    // counts as no ad.
                    String resultData = responseJson.getString("resultData");
                    String adPhotoUrl = "";
                    String title = "";
                    String adH5Url = "";
                    if (!StringUtil.isEmpty(resultData) && resultData.length() > 2) {
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("resultData");
                        adPhotoUrl = jsonObject.getString("coverPicture");
                        title = jsonObject.getString("title");
                        adH5Url = jsonObject.getString("h5Url");
                        // adType is written on this worker thread and read by the ad tap handler
                        // on the main thread; a response without an ad leaves it unchanged.
                        adType = jsonObject.getString("type");
                        detailId = jsonObject.getString("detailId");
                    }
                    Log.e(TAG, adPhotoUrl);
                    File file = new File(AppConstants.AD_CACHE_DIR + "advertisement.png");
                    // Cache rules: a saved file with no ad URL now is deleted; a saved file from
                    // another URL is deleted and the new image downloaded; the same URL keeps it;
                    // with no file, a download starts only when a URL came back.
                    if (file.exists()) {
                        if (StringUtil.isEmpty(adPhotoUrl)) {
                            file.delete();
                            return;
                        }
                        SharedPreferences sharedPreferences = FoodStandardApplication.getInstance().getSharedPreferences("advertisement", Context.MODE_PRIVATE);
                        // The URL stored by the last successful download; it defaults to empty,
                        // which never equals the non-empty URL reached here.
                        String savedPhotoUrl = sharedPreferences.getString("adPhotoUrl","");
                        if (!savedPhotoUrl.equals(adPhotoUrl)) {
                            FileUtils.deleteFile(file.toString());
                            downloadAdvertisement(adPhotoUrl, title, adH5Url);
                        }
                    } else {
                        if (!StringUtil.isEmpty(adPhotoUrl)) {
                            downloadAdvertisement(adPhotoUrl, title, adH5Url);
                        }
                    }
                }
                catch (RequestException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    Log.e("JSONException", e.toString());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The image is saved under the fixed name advertisement.png, and the URL, title and link are
     * stored only when saving returns a file name, so the prefs describe the file on disk for the
     * next launch. On failure nothing is written, and a file already deleted by fetchAdvertisement
     * stays gone.
     */
    private void downloadAdvertisement(final String adPhotoUrl, final String title, final String h5Url) {
        BitmapLoader.loadBitmap(adPhotoUrl, new BitmapLoader.BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                String fileName = FileUtils.saveBitmap(bitmap, AppConstants.AD_CACHE_DIR, "advertisement.png");
                if (!StringUtil.isEmpty(fileName)) {
                    Log.e("开屏广告保存成功", fileName);
                    SharedPreferences sharedPreferences = FoodStandardApplication.getInstance().getSharedPreferences("advertisement", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("adPhotoUrl", adPhotoUrl);
                    editor.putString("title", title);
                    editor.putString("adH5", h5Url);
                    editor.apply();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Reached from the countdown's end, the fixed delay or the skip area. The first-launch flag is
     * cleared as the guide opens, so the guide shows once; later launches go to MainActivity with
     * the zoom animation, which overridePendingTransition applies only right after startActivity.
     */
    private void enterNextScreen() {
        // 首次启动进入引导页
        boolean firstLoad = SearchHistory.isFirstLaunch();
        Intent intent = null;
        if (firstLoad) {
            intent = new Intent(SplashActivity.this, GuideActivity.class);
            SearchHistory.setFirstLaunch(false);
            startActivity(intent);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.screen_zoom_in, R.anim.screen_zoom_out);
        }

        // Drops any pending countdown tick so it cannot call this method again and open a second
        // screen, then nulls the field so waitThenEnter and the ad tap skip it.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode即所声明的权限获取码，在requestPermissions时传入
        handlePermissionResult(requestCode, grantResults);
    }

    /**
     * Only request code 1, the one sent from onCreate, is handled. Whatever the outcome the wait
     * still starts, so a denial only adds a toast.
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 1) {
            // An empty array means the request was interrupted, such as by the dialog closing
            // without an answer.
            if (grantResults == null || grantResults.length == 0) {
                Toast.makeText(this, "无法获取SD卡权限, 部分功能将无法正常使用.", Toast.LENGTH_SHORT).show();
            } else if ((grantResults[0] | grantResults[1] | grantResults[2])
                    != PackageManager.PERMISSION_GRANTED) {
                // Reached when the OR of the first three results, the write, camera and read
                // entries in request order, is not PERMISSION_GRANTED, which is 0: 0|0|0 gives 0,
                // while a -1 denial in any of them makes the OR nonzero.
                Toast.makeText(this, "无法获取SD卡权限, 部分功能将无法正常使用.", Toast.LENGTH_SHORT).show();
            } else {
                // Directories are made again here because the call in onCreate may have run before
                // storage access was granted.
                createAppDirs();
            }
            waitThenEnter();
        }
    }

    /**
     * 创建应用所需目录
     */
    private void createAppDirs() {
        // Makes the ad cache, app and picture directories with any missing parents; ones that
        // already exist are left alone.
        try {
            File dir = new File(AppConstants.AD_CACHE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File appDir = new File(AppConstants.APP_DIR);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            File picDir = new File(AppConstants.PICTURE_DIR);
            if (!picDir.exists()) {
                picDir.mkdirs();
            }
        } catch (Exception exp) {
            Log.e(TAG, "Create dir failed. exception:"
                    + exp.getMessage(), exp);
            // 上报异常后继续运行
            CrashReport.postCatchedException(exp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued countdown ticks and posts so none reaches enterNextScreen after the
        // activity is gone; the field is not nulled here.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
