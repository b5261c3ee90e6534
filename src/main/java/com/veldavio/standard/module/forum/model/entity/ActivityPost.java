/*
 * Same shape as ActivityCard but keyed by postId and carrying a groupId. With setters only,
 * Jackson reaches the private fields through the ANY field visibility when turning it into JSON,
 * and a value never set is written as its Java default, 0 or null.
 */
package com.veldavio.standard.module.forum.model.entity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A new post as the event page reads it (reFreshPicturePage), written from its fields.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityPost {
    private String nickName;
    private String avatar;
    private int postId;
    private String coverPicture;
    private int length;
    private int width;
    private int groupId;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
