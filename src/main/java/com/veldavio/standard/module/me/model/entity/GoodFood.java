/*
 * Jackson-mapped week of liked videos; fields it does not know are ignored, and it exposes only
 * getters.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.standard.module.index.model.entity.Video;

import java.util.List;

/**
 * One week of liked videos: the week's bounds (yyyy-MM-dd HH:mm:ss) and the videos liked in it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodFood {
    /**
     * beginTime and endTime stay strings; callers parse them if they need dates.
     */
    private String beginTime;
    private String endTime;
    private List<Video> videoList;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<Video> getVideoList() {
        return videoList;
    }
}
