/*
 * The callback interface that ImagePicker calls once per picked picture, with a file Uri.
 */
package com.veldavio.standard.util;

import android.net.Uri;

/**
 * Told the picture that the user picked through ImagePicker.
 */
public interface ImageSelectCallback {
    void onImageSelected(Uri uri);
}
