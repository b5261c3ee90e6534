package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu Map SDK's MapStatusUpdateFactory (the SDK can't be had here). */
public class MapStatusUpdateFactory {
    /**
     * The status or centre passed in is dropped, unlike in the SDK's updates.
     */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate();
    }

    public static MapStatusUpdate newLatLng(LatLng center) {
        return new MapStatusUpdate();
    }
}
