/*
 * A category name with its PostChildType list, filled by Jackson; childList is null when absent,
 * and setChildList lets callers replace it.
 */
package com.veldavio.standard.module.forum.model.entity;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A post category with its sub-groups, for the category picker.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostType {
    private String name;
    private List<PostChildType> childList;

    public String getName() {
        return name;
    }

    public List<PostChildType> getChildList() {
        return childList;
    }

    public void setChildList(List<PostChildType> childList) {
        this.childList = childList;
    }
}
