/*
 * Writes debug log lines under one tag; String.valueOf logs a null message as "null".
 */
package com.veldavio.standard.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
