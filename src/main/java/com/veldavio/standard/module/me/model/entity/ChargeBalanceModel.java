/*
 * Holds an account balance together with its list of deposit options, filled from JSON by Jackson,
 * which skips any unknown properties.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargeBalanceModel {

    private int balance;

    /**
     * Stays null when the JSON has no depositTypes; the getter returns this same list.
     */
    private List<DepositTypes> depositTypes;

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public List<DepositTypes> getDepositTypes() {
        return depositTypes;
    }

    public void setDepositTypes(List<DepositTypes> depositTypes) {
        this.depositTypes = depositTypes;
    }

}
