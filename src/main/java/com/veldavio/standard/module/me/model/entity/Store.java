/*
 * Jackson-mapped store with read-only fields; reply fields it does not know are skipped.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A physical store: its pictures are URLs joined by ';'.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Store {
    private String name;
    private String phoneNumber;
    private String address;
    /**
     * Split on ';' to get the separate picture URLs; a single picture has no separator.
     */
    private String picture;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getPicture() {
        return picture;
    }
}
