/*
 * Read-only dinner card as Jackson builds it from the server: the getters make each private field
 * a property, and unknown properties are skipped. detailPicture stays one joined string, and
 * commentList reuses the comment type of the index module's LeftDelitasBean.
 */
package com.veldavio.standard.module.forum.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.standard.module.index.model.entity.LeftDelitasBean;

import java.util.List;

/**
 * A dinner card with its author, pictures (';'-joined), linked video and comments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DinnerCard {
    private int cardId;
    private int accountId;
    private String nickName;
    private String avatar;
    private String content;
    private String createTime;
    private String coverPicture;
    private String detailPicture;
    private int videoId;
    private String videoName;
    /**
     * Exposed as isCollectStatus, which Jackson maps to the property collectStatus.
     */
    private boolean collectStatus;
    private int likeNum;
    /**
     * Null when the answer carries no commentList.
     */
    private List<LeftDelitasBean.CommentListBean> commentList;

    public int getCardId() {
        return cardId;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public String getDetailPicture() {
        return detailPicture;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public boolean isCollectStatus() {
        return collectStatus;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * likeNum is the one field with a setter, so a shown count can be changed in place without
     * fetching the card again.
     */
    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public List<LeftDelitasBean.CommentListBean> getCommentList() {
        return commentList;
    }
}
