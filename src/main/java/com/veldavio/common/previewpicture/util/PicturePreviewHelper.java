/*
 * Packs the picture list, the start index and two flags into an Intent, then starts the preview
 * screen with no transition animation.
 */
package com.veldavio.common.previewpicture.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veldavio.common.previewpicture.PreviewPictureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the full-screen picture preview on one picture of a grid.
 */
public class PicturePreviewHelper {

    /**
     * The clicked view, spacing, offset and column count describe the grid the preview opens from;
     * the preview itself needs only the pictures and the index.
     */
    public static void startPreview(Activity activity, View clicked, List<String> urls, int index, int spacing,
                                    int offset, int columns, boolean showSaveMenu, boolean localPicture) {
        Intent intent = new Intent(activity, PreviewPictureActivity.class);
        // The extra only takes an ArrayList, so any List is copied; urls must not be null.
        intent.putStringArrayListExtra("imagePathList", new ArrayList<>(urls));
        intent.putExtra("curPos", index);
        intent.putExtra("isShowLoad", showSaveMenu);
        intent.putExtra("isLocPic", localPicture);
        activity.startActivity(intent);
        // This must come after startActivity; zero for both animations makes the preview appear
        // without a window transition.
        activity.overridePendingTransition(0, 0);
    }
}
