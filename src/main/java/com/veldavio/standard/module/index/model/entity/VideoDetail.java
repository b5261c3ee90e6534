/*
 * Holds everything a video's page shows, read from JSON with unknown fields ignored. Every field
 * has a setter, so a screen can change counts and flags in place. Absent fields keep their Java
 * defaults: null for strings and lists, 0 for numbers and false for flags. Unlike Video it has no
 * collect counter, only the reader's collect flag.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.standard.module.standard.model.entity.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's page: the video, its counters and the reader's like and collect, the cooking steps
 * (an ArrayList, handed on to the step screen), the utensils and the first page of comments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoDetail {
    private String name;
    private String description;
    private String coverPicture;
    private String videoUrl;
    private String categoryName;
    /**
     * Counters as the server sent them; nothing here keeps them in step with likeStatus or with
     * the list sizes.
     */
    private int playTimes;
    private int likeNum;
    private boolean likeStatus;
    private boolean collectStatus;
    /**
     * A total of its own, kept separately from comments and not derived from comments.size().
     */
    private int commentAmount;
    /**
     * Typed as the concrete ArrayList, which implements Serializable where List does not, matching
     * how the step list is handed on.
     */
    private ArrayList<FoodStep> stepContent;
    /**
     * Entries of VideoRelated, each carrying an icon, a name and an H5 address.
     */
    private List<VideoRelated> utensils;
    private List<Comment> comments;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public boolean isLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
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

    /**
     * Returns the list itself, not a copy, so a caller's changes to it show here too.
     */
    public ArrayList<FoodStep> getStepContent() {
        return stepContent;
    }

    public void setStepContent(ArrayList<FoodStep> stepContent) {
        this.stepContent = stepContent;
    }

    public List<VideoRelated> getUtensils() {
        return utensils;
    }

    public void setUtensils(List<VideoRelated> utensils) {
        this.utensils = utensils;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
