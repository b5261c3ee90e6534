/*
 * A short-video summary with two ids, a cover picture and a read count, filled from JSON with
 * unknown keys skipped. It implements Serializable, so it can be put into an Intent or Bundle as a
 * serializable extra.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoProfile implements Serializable {

    /**
     * shortVideoId and videoId are stored separately, and each has its own getter and setter.
     */
    private int shortVideoId;
    private int videoId;
    private String coverPicture;
    /**
     * Defaults to 0 when the JSON omits it.
     */
    private int readNum;

    public int getShortVideoId() {
        return shortVideoId;
    }

    public void setShortVideoId(int shortVideoId) {
        this.shortVideoId = shortVideoId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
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

    @Override
    public String toString() {
        // Quotes only coverPicture; the numbers are printed bare.
        return "VideoProfile{" +
                "shortVideoId=" + shortVideoId +
                ", videoId=" + videoId +
                ", coverPicture='" + coverPicture + '\'' +
                ", readNum=" + readNum +
                '}';
    }

}
