/*
 * Asks the system ConnectivityManager, through the application instance, for the active network.
 * The answer is false when the service is missing, when no network is active, or when the active
 * one isn't connected.
 */
package com.veldavio.standard.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldavio.standard.FoodStandardApplication;

/**
 * Network state of the device.
 */
public class NetworkUtil {
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) FoodStandardApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
