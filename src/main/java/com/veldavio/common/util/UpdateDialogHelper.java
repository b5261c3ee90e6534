/*
 * Builds and shows an update dialog for the given version info, from a lazily created singleton.
 * The update button hands the download address to the system as a view intent.
 */
package com.veldavio.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.veldavio.common.entity.AppVersionInfo;

/**
 * Offers a newer app version: its notes, and a button that opens its download address.
 */
public class UpdateDialogHelper {
    private static UpdateDialogHelper instance;

    public static UpdateDialogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateDialogHelper();
        }
        return instance;
    }

    public void showUpdateDialog(final Activity activity, final AppVersionInfo info, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + info.getVersionName())
                .setMessage(info.getDescription())
                .setCancelable(cancelable)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog dismisses itself after this runs; the listener holds the
                        // activity until then.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl())));
                    }
                });
        // When the dialog is not cancelable it has no second button, and back or outside taps do
        // not close it, so the update button is the only way out.
        if (cancelable) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
