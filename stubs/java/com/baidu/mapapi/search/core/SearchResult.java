package com.baidu.mapapi.search.core;

/** Stand-in for the Baidu Map SDK's SearchResult (the SDK can't be had here): a search's outcome. */
public class SearchResult {
    /**
     * Only NO_ERROR exists here, so no search can report a failure; the SDK's enum also has
     * failure values.
     */
    public enum ERRORNO { NO_ERROR }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
