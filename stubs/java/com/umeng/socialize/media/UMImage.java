package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for Umeng's UMImage (Umeng's SDK can't be had here): a share's picture, by resource or URL. */
public class UMImage {
    /**
     * The picture is dropped here, whereas the library's UMImage keeps it for the share.
     */
    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
