/*
 * Serializable bean for one top-level comment: plain getters and setters, with unknown JSON
 * properties skipped. Its replies are CommentReply objects, which are Serializable as well, so
 * they can travel with it.
 */
package com.veldavio.standard.module.standard.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A top-level comment on an article or video, with its replies. picture holds the picture
 * URLs joined by ";". Serializable, as a new comment is handed back in an Intent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment implements Serializable {
    private int commentId;
    /**
     * Author's id: a reply to this comment puts it in CommentRequest.atAccountId, and commentId in
     * replyTo.
     */
    private int accountId;
    private String accountName;
    private String avatar;
    private String content;
    /**
     * One string for all pictures; split it on ';' to get each URL in order.
     */
    private String picture;
    /**
     * Kept as the string given; it is never parsed here.
     */
    private String createTime;
    /**
     * Stays null unless set.
     */
    private List<CommentReply> commentReplies;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<CommentReply> getCommentReplies() {
        return commentReplies;
    }

    public void setCommentReplies(List<CommentReply> commentReplies) {
        this.commentReplies = commentReplies;
    }
}
