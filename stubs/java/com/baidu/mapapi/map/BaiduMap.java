package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's BaiduMap (the SDK can't be had here): a map that draws nothing. */
public class BaiduMap {
    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void clear() {
    }

    public void addOverlay(MarkerOptions options) {
    }
}
