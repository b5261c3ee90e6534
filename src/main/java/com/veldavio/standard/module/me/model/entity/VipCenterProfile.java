/*
 * Jackson-mapped member card; only balance has a setter, so it alone can be changed after parsing.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The member card: balance in cents, points, level rank (1 to 10), member number and its barcode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VipCenterProfile {
    /**
     * Kept in cents; e.g. 1250 is 12.50 in display units.
     */
    private int balance;
    private int point;
    /**
     * rank stays 0 when the reply omits it, which is below the 1-to-10 range.
     */
    private int rank;
    private String avatar;
    private String nickName;
    private String vipNo;
    private String vipNoBarCode;

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getPoint() {
        return point;
    }

    public int getRank() {
        return rank;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getVipNo() {
        return vipNo;
    }

    public String getVipNoBarCode() {
        return vipNoBarCode;
    }
}
