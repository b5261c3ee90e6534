/*
 * Holds a category's id, display name and picture, read from JSON with unknown fields ignored.
 * With only getters, its values stay as parsed for as long as it is passed around.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A video category; Serializable, as it is handed to VideoCategoryActivity in the Intent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoCategory implements Serializable {
    private int categoryId;
    private String name;
    private String picture;

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }
}
