/*
 * Read-only pair of groupId and name filled by Jackson; PostType lists these as its children.
 */
package com.veldavio.standard.module.forum.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A sub-group a post can be filed under.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostChildType {
    private int groupId;
    private String name;

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }
}
