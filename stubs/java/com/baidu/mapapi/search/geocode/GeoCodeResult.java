package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu Map SDK's GeoCodeResult (the SDK can't be had here): an address search's answer. */
public class GeoCodeResult extends SearchResult {
}
