/*
 * The process-wide Application. onCreate stores the instance for static access, records the screen
 * size in pixels, and starts Fresco with native code disabled. Fresco must be started before any
 * drawee view is inflated. The helpers return cache paths, the version name and a network type
 * code.
 */
package com.veldavio.standard;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
        // Set before anything else, because other singletons such as PushManager read it through
        // getInstance.
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Captured once at startup in pixels, so these values keep the orientation the app
        // launched in.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Fresco's Java pools and decoders: no native library is needed.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }

    public static FoodStandardApplication getInstance() {
        return instance;
    }

    public static FoodStandardApplication getApplication() {
        // Returns the same instance as getInstance.
        return instance;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getCachePath() {
        return getCacheDir().getAbsolutePath();
    }

    public String getImageDir() {
        // The trailing slash lets callers append a file name directly.
        return getCachePath() + "/image/";
    }

    /**
     * The network in use: 0 none, 1 WiFi, 2 mobile data (WiFi plays videos without asking; 0
     * shows the no-network bar).
     */
    public int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A missing service counts as no network, just like a disconnected one.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than WiFi, such as Ethernet, is reported as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        // An empty string stands in when the package info cannot be read.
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
