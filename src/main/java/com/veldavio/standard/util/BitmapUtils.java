/*
 * Decodes in two passes: a bounds-only pass reads the picture's size, and the real decode then
 * uses a power-of-two sample size chosen from it.
 */
package com.veldavio.standard.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes pictures from files, scaled down to about the size asked for.
 */
public class BitmapUtils {
    /**
     * Returns null when the file is missing or can't be decoded.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample while halving once more would keep both sides at or above the
        // request. For 4000×3000 asked at 1000×750 the sample goes 1, 2, 4 and stops, because
        // 4000/8 is below 1000; the picture is decoded at 1000×750.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
