/*
 * Plain get/set bean for one category; nothing is derived, and every value is stored as given.
 */
package com.veldavio.standard.module.standard.model.entity;

/**
 * One article category tile of the articles tab.
 */
public class ArticleCategory {
    /**
     * An int, so it reads as 0 until it is set.
     */
    private int categoryId;
    private String name;
    private String description;
    private String picture;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
