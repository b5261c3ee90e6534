/*
 * Outgoing comment bean: a caller sets the fields for one of the three commentType cases and
 * passes it on. The class checks nothing. Which fields count depends on commentType; the rest keep
 * their defaults.
 */
package com.veldavio.standard.module.standard.model.entity;

/**
 * A comment to post. type is ARTICLE or VIDEO. commentType 1 is a new comment (with
 * picture), 2 a reply to a comment, 3 a reply to a reply: replyTo is the comment, lastReplyTo
 * the comment or reply answered, atAccountId its author.
 */
public class CommentRequest {
    private String type;
    /**
     * No check limits it to 1, 2 or 3; any int is stored.
     */
    private int commentType;
    private int detailId;
    private int accountId;
    private String content;
    private String picture;
    /**
     * Fields a case does not use stay 0: a new comment, commentType 1, leaves atAccountId, replyTo
     * and lastReplyTo at 0, and picture stays null unless set.
     */
    private int atAccountId;
    /**
     * For commentType 2, replyTo and lastReplyTo both hold the comment's id; for 3, lastReplyTo
     * holds the answered reply's id instead.
     */
    private int replyTo;
    private int lastReplyTo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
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

    public int getAtAccountId() {
        return atAccountId;
    }

    public void setAtAccountId(int atAccountId) {
        this.atAccountId = atAccountId;
    }

    public int getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(int replyTo) {
        this.replyTo = replyTo;
    }

    public int getLastReplyTo() {
        return lastReplyTo;
    }

    public void setLastReplyTo(int lastReplyTo) {
        this.lastReplyTo = lastReplyTo;
    }

    /**
     * Lists all nine fields in declaration order; null strings print as null.
     */
    @Override
    public String toString() {
        return "CommentRequest{type=" + type + ", commentType=" + commentType + ", detailId=" + detailId
                + ", accountId=" + accountId + ", content=" + content + ", picture=" + picture
                + ", atAccountId=" + atAccountId + ", replyTo=" + replyTo + ", lastReplyTo=" + lastReplyTo + "}";
    }
}
