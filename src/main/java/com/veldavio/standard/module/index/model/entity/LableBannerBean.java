/*
 * Plain holder for a topic banner's three strings, filled from JSON or through its setters;
 * unknown keys are skipped and missing ones stay null.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A topic's banner: its name, description and picture.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LableBannerBean {
    private String name;
    private String content;
    /**
     * Stored as given; nothing here loads or checks it.
     */
    private String picture;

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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
