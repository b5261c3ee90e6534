/*
 * Carries one video row parsed from JSON, ignoring fields the class lacks. Id, name, cover,
 * category and time have only getters, so they stay as parsed. The like and collect counters, the
 * play count and the two status flags have setters, so a screen can update a row it already holds
 * without reloading the list.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A video in the home, category, top, search and collected lists. The counters and flags
 * are changed in place when the user likes or collects it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Video {
    private int videoId;
    private String name;
    private String coverPicture;
    private String categoryName;
    /**
     * Kept as the server's text; nothing here parses it into a date.
     */
    private String createTime;
    private int likeNum;
    private int collectNum;
    private int playTimes;
    /**
     * Flags for the current user. likeNum and collectNum are separate counters, so setting a flag
     * does not change them.
     */
    private boolean likeStatus;
    private boolean collectStatus;

    public int getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public boolean isLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }

    public boolean isCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(boolean collectStatus) {
        this.collectStatus = collectStatus;
    }
}
