/*
 * One grid item parsed from JSON and exposed only through getters; keys it doesn't declare are
 * skipped.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A points-mall item in the mall's grid; icons are ';'-separated URLs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Commodity {
    private int commodityId;
    private String commodityIcon;
    private String commodityName;
    /**
     * Points needed for one exchange; this field and remain read 0 if the JSON omits them.
     */
    private int consumeIntegral;
    private int remain;

    public int getCommodityId() {
        return commodityId;
    }

    public String getCommodityIcon() {
        return commodityIcon;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public int getConsumeIntegral() {
        return consumeIntegral;
    }

    public int getRemain() {
        return remain;
    }
}
