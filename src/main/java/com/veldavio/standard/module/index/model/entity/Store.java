/*
 * Holds a pickup store's id and name parsed from JSON, ignoring other fields. It has only getters,
 * so it stays as parsed, and it is Serializable so it fits in an Intent extra.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A store where a mall item can be picked up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Store implements Serializable {
    private int storeId;
    private String storeName;

    public int getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }
}
