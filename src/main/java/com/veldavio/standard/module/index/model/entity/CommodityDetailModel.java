/*
 * Read-only detail of one mall item parsed from JSON; it is Serializable, so the whole object,
 * stores included, can be written as one value.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A mall item's detail; receiveType is EXPRESS, HELPYOURSELF or ALL, stores are where it can be picked up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommodityDetailModel implements Serializable {
    private int commodityId;
    private String commodityName;
    private String commodityIcon;
    private int consumeIntegral;
    /**
     * Kept as the raw string; nothing here checks it against the three values.
     */
    private String receiveType;
    private String commodityDesc;
    private String features;
    /**
     * Serializing this object also serializes each Store, so it succeeds only if Store is
     * Serializable; the list is null when the JSON has no stores key.
     */
    private List<Store> stores;

    public int getCommodityId() {
        return commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityIcon() {
        return commodityIcon;
    }

    public int getConsumeIntegral() {
        return consumeIntegral;
    }

    public String getReceiveType() {
        return receiveType;
    }

    public String getCommodityDesc() {
        return commodityDesc;
    }

    public String getFeatures() {
        return features;
    }

    public List<Store> getStores() {
        return stores;
    }
}
