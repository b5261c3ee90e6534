/*
 * Builder must be given an activity, a cache folder and a callback before show is used. show opens
 * the picker screen for one picture with the camera allowed, and the owning activity must pass its
 * onActivityResult on to this object. That method copies the first returned path into the cache
 * folder and calls the callback with the copy's Uri, or with the original file's Uri when copying
 * fails.
 */
package com.veldavio.standard.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.veldavio.common.imageviewselect.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Picks one picture, from the gallery or the camera, through the app's picture picker, and
 * hands the callback a copy of it under the cache path.
 */
public class ImagePicker {
    /**
     * The request code that show sends and that onActivityResult matches.
     */
    public static final int REQUEST_PICK = 0x3e8;
    private Activity activity;
    private String cachePath;
    private ImageSelectCallback callback;

    public void show() {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("MaxSelectNum", 1);
        intent.putExtra("ShowCamera", true);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests, cancelled picks and empty data return here, so the callback runs only
        // when a picture came back.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<String> paths = (List<String>) data.getSerializableExtra("outputList");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        File picked = new File(paths.get(0));
        // The millisecond time keeps two picks of the same file apart, e.g. avatar_<time>_IMG.jpg.
        File copy = new File(cachePath, "avatar_" + System.currentTimeMillis() + "_" + picked.getName());
        try (InputStream in = new FileInputStream(picked); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After a read or write failure the callback still gets a file: the picked one itself.
            copy = picked;
        }
        callback.onImageSelected(Uri.fromFile(copy));
    }

    /**
     * Sets fields straight on one ImagePicker, and build returns that same object, so building
     * twice gives the same picker.
     */
    public static class Builder {
        private final ImagePicker picker = new ImagePicker();

        public Builder activity(Activity activity) {
            picker.activity = activity;
            return this;
        }

        public Builder cachePath(String cachePath) {
            picker.cachePath = cachePath;
            return this;
        }

        public Builder callback(ImageSelectCallback callback) {
            picker.callback = callback;
            return this;
        }

        public ImagePicker build() {
            return picker;
        }
    }
}
