package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (the SDK can't be had here). */
public class BitmapDescriptorFactory {
    /**
     * The bitmap is dropped, whereas the SDK's descriptor keeps it as the marker's picture.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
