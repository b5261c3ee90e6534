/*
 * Jackson-mapped delivery address with a getter and a setter for every field, so it can be read
 * from the address reply or filled in field by field.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A delivery address: recipient, phone, province, city, district and the street address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyAddressProfile {
    /**
     * Every field is null when the reply omits it, since no defaults are set.
     */
    private String recipientName;
    /**
     * phoneNumber is a string, so leading zeros and formatting survive.
     */
    private String phoneNumber;
    private String province;
    private String city;
    private String district;
    /**
     * detailAddress holds the street part below the district.
     */
    private String detailAddress;

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
