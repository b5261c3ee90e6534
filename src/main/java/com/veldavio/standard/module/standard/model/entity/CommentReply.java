/*
 * Bean for one reply: plain getters and setters, with unknown JSON properties skipped.
 */
package com.veldavio.standard.module.standard.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A reply under a comment. Serializable, as it travels inside a Comment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentReply implements Serializable {
    /**
     * The id that CommentRequest.lastReplyTo names when a new reply answers this one.
     */
    private int replyId;
    /**
     * Writer's id; it goes into CommentRequest.atAccountId when someone answers this reply.
     */
    private int accountId;
    private String accountName;
    /**
     * Name of the author of the comment or reply this one answers, beside accountName, its own
     * writer.
     */
    private String atAccountName;
    private String content;

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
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

    public String getAtAccountName() {
        return atAccountName;
    }

    public void setAtAccountName(String atAccountName) {
        this.atAccountName = atAccountName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
