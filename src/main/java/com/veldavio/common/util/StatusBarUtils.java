/*
 * Prepares the window to paint the status bar itself, then sets its colour; both steps do nothing
 * below API 21.
 */
package com.veldavio.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar of a screen, drawn by the window (Android 5.0 and up).
 */
public class StatusBarUtils {
    /**
     * Lets the window draw the status bar background, so its colour can be set.
     */
    public static void initStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // A translucent status bar flag overrides setStatusBarColor, so it is cleared first;
            // the second flag is needed for the colour to show at all.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static void setColor(Activity activity, int color) {
        initStatusBar(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
