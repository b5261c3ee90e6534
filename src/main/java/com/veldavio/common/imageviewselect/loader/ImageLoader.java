/*
 * Loads the picture asynchronously with Glide for the view's context, decoded at width by height
 * and center-cropped to fill the view; both sizes must be positive.
 */
package com.veldavio.common.imageviewselect.loader;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a picture's thumbnail, scaled to the size given.
 */
public class ImageLoader {
    public static void display(Uri uri, ImageView imageView, int width, int height) {
        Glide.with(imageView.getContext()).load(uri).override(width, height).centerCrop().into(imageView);
    }
}
