package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's BitmapDescriptor (the SDK can't be had here): a marker's picture. */
public class BitmapDescriptor {
}
