/*
 * Checks for two apps by their package names through the package manager.
 */
package com.veldavio.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the payment apps are installed on the device.
 */
public class AppUtils {
    public static boolean isWeChatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // This throws NameNotFoundException when the package is absent, so reaching the next
            // line means it is installed; flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
