/*
 * Jackson-mapped row of a follow or fans list; reply fields it does not know are skipped.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user in my follow or fans list, with whether I follow them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FocusAndFansProfile {
    private int accountId;
    private String avatar;
    private String nickName;
    private String personalSign;
    private boolean focusStatus;

    public int getAccountId() {
        return accountId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPersonalSign() {
        return personalSign;
    }

    public boolean getFocusStatus() {
        return focusStatus;
    }

    /**
     * The only setter: focusStatus is the one field that can change after the row is parsed.
     */
    public void setFocusStatus(boolean focusStatus) {
        this.focusStatus = focusStatus;
    }
}
