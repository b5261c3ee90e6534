package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's MapStatusUpdate (the SDK can't be had here): a change of zoom or centre. */
public class MapStatusUpdate {
}
