/*
 * Carries what the post form collects, with getters and setters for every field, so Jackson writes
 * it as the request body and reads it back as the draft, skipping properties this class lacks.
 * Besides the fields DinnerCardRequest has, it adds a name, a groupId matching PostChildType's,
 * and a postId.
 */
package com.veldavio.standard.module.forum.model.entity;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A post to publish, also kept as the "forumPost" draft.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostRequest {
    private String name;
    private String content;
    private String coverPicture;
    /**
     * Both detailPicturePath, a list, and detailPicture, one string, are sent as separate
     * properties.
     */
    private List<String> detailPicturePath;
    private String detailPicture;
    private int width;
    private int length;
    /**
     * Every int left unset, such as groupId, postId or activityId, is sent as 0.
     */
    private int groupId;
    private int accountId;
    private int postId;
    /**
     * type is a plain string and nothing here checks its value.
     */
    private String type;
    private int activityId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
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
