/*
 * Plain get/set bean for one article's detail; every field is stored as given and nothing is
 * computed. Unlike Article, it has a setter for every field and no Jackson annotation.
 */
package com.veldavio.standard.module.standard.model.entity;

import java.util.List;

/**
 * One article with its page address, counts, the reader's collect state and the first comments.
 */
public class ArticleDetail {
    private int articleId;
    private String title;
    private String description;
    private String coverPicture;
    /**
     * Kept as the string given; this class neither builds nor checks it.
     */
    private String h5Url;
    private int collectNum;
    /**
     * collectStatus is the reader's own state, while collectNum counts all collects; the setters
     * are independent, so a change to one must be matched by the caller on the other.
     */
    private boolean collectStatus;
    /**
     * The full count, which can exceed the size of comments, since that list holds only the first
     * few.
     */
    private int commentAmount;
    /**
     * Stays null unless set.
     */
    private List<Comment> comments;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public boolean isCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(boolean collectStatus) {
        this.collectStatus = collectStatus;
    }

    public int getCommentAmount() {
        return commentAmount;
    }

    public void setCommentAmount(int commentAmount) {
        this.commentAmount = commentAmount;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
