/*
 * Jackson-bound short video item carrying its own id, the id of a related video, a cover picture,
 * a read count and a video URL. Unknown JSON properties are ignored during deserialization, and
 * because the class is Serializable an instance can be put into an Intent extra or a Bundle.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LableShortVideoBean implements Serializable {
    /**
     * Identifier of the short video itself, kept separate from videoId below.
     */
    private int shortVideoId;
    private String coverPicture;
    private int readNum;
    private String videoUrl;
    private int videoId;

    public int getShortVideoId() {
        return shortVideoId;
    }

    public void setShortVideoId(int shortVideoId) {
        this.shortVideoId = shortVideoId;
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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
