/*
 * One row of exchange history parsed from JSON, read-only through getters; unknown keys are
 * skipped.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One points exchange: what, for how many points, its tag (ONLINE, OFFLINE, EXPRESS, HELPYOURSELF, COMMON) and status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExchangeRecord {
    private int exchangeId;
    private String exchangeName;
    private String couponName;
    private String storeName;
    private int consumeIntegral;
    private String endTime;
    /**
     * Tag and status stay raw strings that are never checked here, so a value outside the listed
     * tags passes through unchanged.
     */
    private String exchangeTag;
    private String status;
    /**
     * trackingNo and couponNo, like every String here, are null when the JSON leaves them out, so
     * callers must allow for null.
     */
    private String trackingNo;
    private String couponNo;

    public int getExchangeId() {
        return exchangeId;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getConsumeIntegral() {
        return consumeIntegral;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getExchangeTag() {
        return exchangeTag;
    }

    public String getStatus() {
        return status;
    }

    public String getTrackingNo() {
        return trackingNo;
    }

    public String getCouponNo() {
        return couponNo;
    }
}
