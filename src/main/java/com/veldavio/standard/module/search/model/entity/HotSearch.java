/*
 * Jackson bean for one hot keyword: only name is read, and any other JSON property is skipped.
 */
package com.veldavio.standard.module.search.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A hot search keyword.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HotSearch {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
