package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu Map SDK's MarkerOptions (the SDK can't be had here): a marker that is not drawn. */
public class MarkerOptions {
    /**
     * Position and icon are dropped, unlike in the SDK, whose builder keeps them.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
