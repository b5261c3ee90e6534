/*
 * Holds the home screen's four lists as parsed from JSON; each list has a setter, so code can
 * replace one list, such as newVideos, without touching the others.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The home data: video categories, top videos, the first page of newest videos and the banner ads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IndexModel {
    /**
     * A list is null, not empty, when its key is missing from the JSON, so read each one with a
     * null check.
     */
    private List<VideoCategory> videoCategory;
    private List<Video> topVideos;
    private List<Video> newVideos;
    private List<Advertising> ad;

    public List<VideoCategory> getVideoCategory() {
        return videoCategory;
    }

    public void setVideoCategory(List<VideoCategory> videoCategory) {
        this.videoCategory = videoCategory;
    }

    public List<Video> getTopVideos() {
        return topVideos;
    }

    public void setTopVideos(List<Video> topVideos) {
        this.topVideos = topVideos;
    }

    public List<Video> getNewVideos() {
        return newVideos;
    }

    public void setNewVideos(List<Video> newVideos) {
        this.newVideos = newVideos;
    }

    public List<Advertising> getAd() {
        return ad;
    }

    public void setAd(List<Advertising> ad) {
        this.ad = ad;
    }
}
