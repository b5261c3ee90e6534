/*
 * Bundles one comment's fields, all set in a single constructor call. The target URL travels in
 * path but is left out of the JSON body. picture is the only field that can be set afterwards, so
 * photos can be uploaded before their addresses are filled in.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A comment on a post or a work for a video (text and photos), sent as JSON to the URL in path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoCommentRequest {
    private int accountId;
    private int detailId;
    private String content;
    private int replyTo;
    private int lastReplyTo;
    private int atAccountId;
    private String type;
    private String picture;
    /**
     * Excluded from serialization, so only the fields above go into the posted body.
     */
    @JsonIgnore
    private String path;

    public VideoCommentRequest(int accountId, int detailId, String content, int replyTo, int lastReplyTo,
                               int atAccountId, String type, String picture, String path) {
        this.accountId = accountId;
        this.detailId = detailId;
        this.content = content;
        this.replyTo = replyTo;
        this.lastReplyTo = lastReplyTo;
        this.atAccountId = atAccountId;
        this.type = type;
        this.picture = picture;
        this.path = path;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getDetailId() {
        return detailId;
    }

    public String getContent() {
        return content;
    }

    public int getReplyTo() {
        return replyTo;
    }

    public int getLastReplyTo() {
        return lastReplyTo;
    }

    public int getAtAccountId() {
        return atAccountId;
    }

    public String getType() {
        return type;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * Overwrites whatever picture the constructor received; ToCommentPresenter puts the ";"-joined
     * photo addresses here just before sending.
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPath() {
        return path;
    }
}
