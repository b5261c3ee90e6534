/*
 * A recipe video read by Jackson through its getters, ignoring unknown properties; it has no
 * setters, and being Serializable it can be passed whole in an Intent or Bundle.
 */
package com.veldavio.standard.module.forum.model.entity;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A recipe video a dinner card can link to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DinnerVideo implements Serializable {
    private int videoId;
    private String name;
    private String coverPicture;

    public int getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    public String getCoverPicture() {
        return coverPicture;
    }
}
