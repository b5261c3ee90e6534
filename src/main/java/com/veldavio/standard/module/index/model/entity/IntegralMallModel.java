/*
 * Holds the whole points-mall page as one read-only object parsed from JSON.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The points mall: my points, its items and its coupons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntegralMallModel {
    /**
     * Reads 0 if absent, and each list is null, not empty, when its key is missing.
     */
    private int point;
    private List<Commodity> commodities;
    private List<Coupon> coupons;

    public int getPoint() {
        return point;
    }

    public List<Commodity> getCommodities() {
        return commodities;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }
}
