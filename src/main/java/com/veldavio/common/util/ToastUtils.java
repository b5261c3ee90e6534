/*
 * Thin wrappers over Toast; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG, and showMessage
 * always uses the short one.
 */
package com.veldavio.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts; call on a thread with a Looper.
 */
public class ToastUtils {

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showMessage(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }
}
