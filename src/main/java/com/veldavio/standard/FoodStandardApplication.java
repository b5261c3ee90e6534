package com.veldavio.standard;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The application: keeps the instance and the screen size, and sets up Fresco.
 */
public class FoodStandardApplication extends Application {
    private static FoodStandardApplication instance;
    public static int screenWidth;
    public static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Fresco's Java pools and decoders: no native library is needed.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }

    public static FoodStandardApplication getInstance() {
        return instance;
    }

    public static FoodStandardApplication getApplication() {
        return instance;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getCachePath() {
        return getCacheDir().getAbsolutePath();
    }

    public String getImageDir() {
        return getCachePath() + "/image/";
    }

    public int getChannelId() {
        return 1;
    }

    public int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
