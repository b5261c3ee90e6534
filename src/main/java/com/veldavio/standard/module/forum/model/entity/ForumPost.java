/*
 * A read-only post summary filled by Jackson through its getters, with unknown properties skipped;
 * readNum is 0 when the answer leaves it out.
 */
package com.veldavio.standard.module.forum.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A post in the forum lists and the post search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForumPost {
    private int postId;
    private String name;
    private String coverPicture;
    private int readNum;

    public int getPostId() {
        return postId;
    }

    public String getName() {
        return name;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public int getReadNum() {
        return readNum;
    }
}
