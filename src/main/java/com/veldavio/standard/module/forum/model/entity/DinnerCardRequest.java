/*
 * Carries what the publish form collects, read and written in full through its getters and
 * setters, so the same object serves as the request body and as the saved draft. Unknown
 * properties are ignored on reading, so a draft holding fields this class lacks still loads.
 */
package com.veldavio.standard.module.forum.model.entity;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A dinner card to publish, also kept as the "dinnerCard" draft.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DinnerCardRequest {
    private String content;
    private String coverPicture;
    /**
     * Kept beside detailPicture: a list here and a single string there, both sent as separate
     * properties.
     */
    private List<String> detailPicturePath;
    private String detailPicture;
    /**
     * Ints are 0 when unset, so width, length, videoId, accountId or activityId never set are sent
     * as 0.
     */
    private int width;
    private int length;
    private int videoId;
    private int accountId;
    /**
     * type is a plain string; this class does not check its value.
     */
    private String type;
    private int activityId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public List<String> getDetailPicturePath() {
        return detailPicturePath;
    }

    public void setDetailPicturePath(List<String> detailPicturePath) {
        this.detailPicturePath = detailPicturePath;
    }

    public String getDetailPicture() {
        return detailPicture;
    }

    public void setDetailPicture(String detailPicture) {
        this.detailPicture = detailPicture;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }
}
