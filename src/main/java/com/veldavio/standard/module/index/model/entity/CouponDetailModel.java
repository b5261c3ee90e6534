/*
 * Read-only detail of one mall coupon parsed from JSON; unlike CommodityDetailModel it is not
 * Serializable, so it cannot be passed where a Serializable value is required.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A mall coupon's detail; amounts in cents, times as yyyy-MM-dd HH:mm:ss.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponDetailModel {
    private int couponId;
    private int consumeIntegral;
    private String instruction;
    /**
     * Both times stay plain strings that the caller must parse with the stated pattern, and either
     * is null if absent; remain and the amounts read 0 when missing.
     */
    private String startTime;
    private String endTime;
    private int couponLimit;
    private int deductAmount;
    private String couponPicture;
    private int remain;

    public int getCouponId() {
        return couponId;
    }

    public int getConsumeIntegral() {
        return consumeIntegral;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getCouponLimit() {
        return couponLimit;
    }

    public int getDeductAmount() {
        return deductAmount;
    }

    public String getCouponPicture() {
        return couponPicture;
    }

    public int getRemain() {
        return remain;
    }
}
