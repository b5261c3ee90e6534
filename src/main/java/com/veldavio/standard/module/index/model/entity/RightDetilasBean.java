/*
 * One forum post parsed from JSON together with its loaded comments, with every field readable and
 * settable. The post itself is not Serializable while its nested CommentListBean is, so a single
 * comment can be passed on as a value but the whole post cannot. Unknown keys are skipped and
 * missing ones keep their defaults.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A forum post with its comments.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RightDetilasBean {
    private int postId;
    private int accountId;
    private String nickName;
    private String avatar;
    private String name;
    private String content;
    private String createTime;
    /**
     * Stored as one string; nothing in this class splits it.
     */
    private String detailPicture;
    /**
     * commentNum and commentList are kept apart: neither setter updates the other, so commentNum
     * can differ from commentList.size(), for example 12 when only 10 comments were sent. Adding a
     * comment to the list needs a setCommentNum call as well if the count should follow.
     */
    private int commentNum;
    /**
     * Null, not empty, when missing; the getter returns the stored list itself.
     */
    private List<CommentListBean> commentList;

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDetailPicture() {
        return detailPicture;
    }

    public void setDetailPicture(String detailPicture) {
        this.detailPicture = detailPicture;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public List<CommentListBean> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentListBean> commentList) {
        this.commentList = commentList;
    }

    /**
     * A comment on a post.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CommentListBean implements Serializable {
        /**
         * Shares its simple name with LeftDelitasBean.CommentListBean but is a separate class with
         * no likes, collect flag or replies, so the two can't be swapped; import the one you mean.
         */
        private int commentId;
        private int accountId;
        private String nickName;
        private String avatar;
        private String content;
        /**
         * Stored as given; nothing here splits it.
         */
        private String picture;
        /**
         * Kept as a string and never parsed here.
         */
        private String createTime;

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

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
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
    }
}
