/*
 * Jackson-mapped message record, Serializable so it can travel inside the Serializable
 * UserProfile. Only getters are exposed. A reply row fills the reply fields, while the
 * unread-count fields are filled when the object is a profile's message.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A reply to one of my comments, as listed in my messages; as the profile's message field it carries the unread counts instead.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Serializable {
    private String avatar;
    private String nickname;
    /**
     * replyTime is kept as a raw string; no format is enforced here.
     */
    private String replyTime;
    private String replyContent;
    private String commentContent;
    private int detailId;
    private String type;
    private int accountId;
    private int replyTo;
    private int lastReplyTo;
    /**
     * The three unread counts stay 0 on a reply row, since int fields left out of the reply keep
     * Java's default.
     */
    private int newCommentNum;
    private int newFansNum;
    private int newNoticeNum;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public int getDetailId() {
        return detailId;
    }

    public String getType() {
        return type;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getReplyTo() {
        return replyTo;
    }

    public int getLastReplyTo() {
        return lastReplyTo;
    }

    public int getNewCommentNum() {
        return newCommentNum;
    }

    public int getNewFansNum() {
        return newFansNum;
    }

    public int getNewNoticeNum() {
        return newNoticeNum;
    }
}
