/*
 * Plain bean holding the signed-in account, Serializable so it can be cached. ProfileModel reads
 * it to build the bindPhone and updateProfile bodies, and its message field carries the unread
 * counts. Unlike the other entities it has no @JsonIgnoreProperties, so reply fields it does not
 * know follow the mapper's own setting.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * The signed-in user, as account/userInfo returns it; cached under "userProfile". The third-party
 * fields (openId, unionId, loginType "WX"/"QQ") are set by the WeChat/QQ sign-in.
 */
public class UserProfile implements Serializable {
    /**
     * accountId is sent with every ProfileModel request, so it must be set before calling them.
     */
    private int accountId;
    private String userName;
    private String phoneNumber;
    private String nickname;
    private String avatar;
    private String gender;
    private String personalSign;
    private String ageTag;
    private String jobTag;
    /**
     * Interest tags are one string here, and updateProfile sends that string unchanged.
     */
    private String interestTags;
    private int focusNum;
    /**
     * isNewAccount is the getter, so Jackson maps this field as the newAccount property.
     */
    private boolean newAccount;
    /**
     * openId and unionId are sent to bindPhone as they stand, null included.
     */
    private String openId;
    private String unionId;
    /**
     * loginType reaches bindPhone's body under the key "type".
     */
    private String loginType;
    /** My unread counts: new comments, fans and notices. */
    private Message message;

    public Message getMessage() {
        return message;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @JsonIgnore
    public String getNickName() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPersonalSign() {
        return personalSign;
    }

    public void setPersonalSign(String personalSign) {
        this.personalSign = personalSign;
    }

    public String getAgeTag() {
        return ageTag;
    }

    public void setAgeTag(String ageTag) {
        this.ageTag = ageTag;
    }

    public String getJobTag() {
        return jobTag;
    }

    public void setJobTag(String jobTag) {
        this.jobTag = jobTag;
    }

    public String getInterestTags() {
        return interestTags;
    }

    public void setInterestTags(String interestTags) {
        this.interestTags = interestTags;
    }

    public int getFocusNum() {
        return focusNum;
    }

    public void setFocusNum(int focusNum) {
        this.focusNum = focusNum;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public void setNewAccount(boolean newAccount) {
        this.newAccount = newAccount;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
