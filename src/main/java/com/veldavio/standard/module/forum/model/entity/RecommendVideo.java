/*
 * Plain bean for one video of a search answer. The ignoreUnknown annotation lets Jackson skip JSON
 * keys beyond these four instead of failing the parse, and keys missing from the JSON leave the
 * ints at 0 and the strings null.
 */
package com.veldavio.standard.module.forum.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A video found by the video search, with its play count as readNum.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendVideo {
    private int videoId;
    private String name;
    private String coverPicture;
    private int readNum;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }
}
