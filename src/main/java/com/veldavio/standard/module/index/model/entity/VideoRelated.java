/*
 * Holds one tool or utensil for a video page: its icon, its name and the address of its H5 page.
 * It is read from JSON, can be changed through setters, and is Serializable so it can be put in an
 * Intent or Bundle.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A tool or utensil used in a video, with the H5 page that presents it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoRelated implements Serializable {
    private String icon;
    private String name;
    private String h5Url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }
}
