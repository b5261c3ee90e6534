/*
 * Jackson bean: unknown JSON properties are skipped. Fields with only a getter are filled through
 * the field itself, by Jackson's default property inference.
 */
package com.veldavio.standard.module.standard.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An article in the article lists; read and comment counts are raised in place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article {
    private int articleId;
    private String title;
    private String description;
    private String coverPicture;
    private int readTimes;
    private int commentAmount;

    public int getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public int getReadTimes() {
        return readTimes;
    }

    /**
     * Set in place, e.g. from 10 to 11, so the row can show the new count without reloading the
     * list.
     */
    public void setReadTimes(int readTimes) {
        this.readTimes = readTimes;
    }

    public int getCommentAmount() {
        return commentAmount;
    }

    public void setCommentAmount(int commentAmount) {
        this.commentAmount = commentAmount;
    }
}
