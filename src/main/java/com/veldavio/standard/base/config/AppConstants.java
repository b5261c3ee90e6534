/*
 * Builds the app's storage paths once, when the class loads, by appending fixed sub-folders to the
 * external storage root; nothing here creates the folders.
 */
package com.veldavio.standard.base.config;

import android.os.Environment;

/**
 * The app's folders on external storage, each ending with '/'.
 */
public class AppConstants {
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/standard/";
    public static final String AD_CACHE_DIR = APP_DIR + "ad/";
    public static final String PICTURE_DIR = APP_DIR + "picture/";
    public static final String VIDEO_DIR = APP_DIR + "video/";
}
