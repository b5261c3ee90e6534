/*
 * Carries one exchange order built in app code. Every value is set once through the constructor
 * and read back through getters, since there are no setters. Unlike the parsed entities beside it,
 * it has no Jackson annotation.
 */
package com.veldavio.standard.module.index.model.entity;

/**
 * An order of a mall item for points: sent by express (EXPRESS, with the address) or picked up
 * in a store (HELPYOURSELF, with storeId).
 */
public class ExchangeCommodityRequest {
    private int commodityId;
    private int accountId;
    private String giveWay;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String region;
    private String addressDetail;
    /**
     * An int, so it can never be left empty; an order without a store still has to pass some
     * number here.
     */
    private int storeId;

    /**
     * Seven String parameters run side by side from giveWay to addressDetail, so swapped arguments
     * still compile; keep the order giveWay, name, phone, province, city, region, addressDetail
     * exactly.
     */
    public ExchangeCommodityRequest(int commodityId, int accountId, String giveWay, String name, String phone,
                                    String province, String city, String region, String addressDetail, int storeId) {
        this.commodityId = commodityId;
        this.accountId = accountId;
        this.giveWay = giveWay;
        this.name = name;
        this.phone = phone;
        this.province = province;
        this.city = city;
        this.region = region;
        this.addressDetail = addressDetail;
        this.storeId = storeId;
    }

    public int getCommodityId() {
        return commodityId;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getGiveWay() {
        return giveWay;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public int getStoreId() {
        return storeId;
    }
}
