/*
 * One coupon offer in the mall list, read-only after parsing; unknown JSON keys are skipped.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A points-mall coupon: spend couponLimit, get deductAmount off (both in cents).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon {
    private int couponId;
    /**
     * For example, couponLimit 10000 with deductAmount 1000 means spend 100.00 and get 10.00 off.
     */
    private int couponLimit;
    private int deductAmount;
    private int consumeIntegral;
    private int remain;

    public int getCouponId() {
        return couponId;
    }

    public int getCouponLimit() {
        return couponLimit;
    }

    public int getDeductAmount() {
        return deductAmount;
    }

    public int getConsumeIntegral() {
        return consumeIntegral;
    }

    public int getRemain() {
        return remain;
    }
}
