/*
 * Groups the JSON shapes of a video's user content: uploaded works, and comments with their
 * replies. The outer class has no fields and serves only as a namespace. Each nested class is
 * static, which lets Jackson build it without an outer instance, and each one skips unknown keys
 * and keeps defaults for missing ones. Every field has a getter and a setter, so objects can be
 * filled by the parser or edited afterwards.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The photo side of a video: the works users uploaded for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LeftDelitasBean {

    /**
     * A user's work (photos and text) uploaded for a video.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PictureListBean implements Serializable {
        /**
         * Serializable, so one work can be passed on as a single value; pictureId, videoId and
         * accountId read 0 when absent, which can't be told apart from a real 0.
         */
        private int pictureId;
        private int videoId;
        private int accountId;
        private String nickName;
        private String avatar;
        private String content;
        /**
         * A single string; nothing here splits it, unlike CommentListBean.picture, which is
         * ';'-joined.
         */
        private String picture;
        /**
         * Kept as the server's string and never parsed here.
         */
        private String createTime;

        public int getPictureId() {
            return pictureId;
        }

        public void setPictureId(int pictureId) {
            this.pictureId = pictureId;
        }

        public int getVideoId() {
            return videoId;
        }

        public void setVideoId(int videoId) {
            this.videoId = videoId;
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

    /**
     * A comment on a dinner card (or the card shown as a photo comment), with its replies;
     * picture is ';'-joined.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CommentListBean {
        /**
         * Unlike PictureListBean, this class is not Serializable, and neither is ReplyListBean, so
         * a comment with its replies cannot be written as a Serializable value.
         */
        private int commentId;
        private int accountId;
        private String nickName;
        private String avatar;
        private String content;
        private String createTime;
        /**
         * Split it on ';' to get each picture; for example, "a.jpg;b.jpg" gives two.
         */
        private String picture;
        /**
         * likeNum and collectStatus are stored separately; changing one through its setter leaves
         * the other as it was.
         */
        private int likeNum;
        /**
         * Defaults to false when the JSON omits it; Jackson matches the key collectStatus to
         * isCollectStatus and setCollectStatus.
         */
        private boolean collectStatus;
        /**
         * Null, not empty, when the key is missing; setReplyList stores the given list itself, and
         * getReplyList returns that same list, so edits to it change this comment's replies.
         */
        private List<ReplyListBean> replyList;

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

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }

        public boolean isCollectStatus() {
            return collectStatus;
        }

        public void setCollectStatus(boolean collectStatus) {
            this.collectStatus = collectStatus;
        }

        public List<ReplyListBean> getReplyList() {
            return replyList;
        }

        public void setReplyList(List<ReplyListBean> replyList) {
            this.replyList = replyList;
        }

        /** A reply to a comment, or to another reply of it. */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ReplyListBean {
            /**
             * The reply's own commentId, read 0 when absent; the reply has no field naming the
             * comment it belongs to, so that link exists only through the replyList that holds it.
             */
            private int commentId;
            private int accountId;
            private String nickName;
            private String avatar;
            /**
             * Used as it stands; null when the JSON has no such key, as with every String here.
             */
            private String atNickName;
            private String content;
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

            public String getAtNickName() {
                return atNickName;
            }

            public void setAtNickName(String atNickName) {
                this.atNickName = atNickName;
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
        }
    }
}
