/*
 * Holds the fields of a server-signed WeChat Pay order, which the WeChat SDK needs as a PayReq.
 * There are no setters or constructor arguments, so this class only exposes what has been written
 * into it.
 */
package com.veldavio.payservice;

/**
 * A WeChat Pay order as the server signs it, handed to the WeChat SDK as a PayReq.
 */
public class WxPayBean {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timestamp;
    private String packageValue;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        // sign is left out of this text.
        return "WxPayBean{appId=" + appId + ", partnerId=" + partnerId + ", prepayId=" + prepayId
                + ", nonceStr=" + nonceStr + ", timestamp=" + timestamp + ", packageValue=" + packageValue + "}";
    }
}
