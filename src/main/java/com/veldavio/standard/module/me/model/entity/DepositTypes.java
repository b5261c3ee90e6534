/*
 * One deposit option: an id, the amount deposited and a return amount, read from JSON by Jackson
 * with unknown keys skipped. The fields are public and also exposed through getters and setters.
 */
package com.veldavio.standard.module.me.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DepositTypes{

    public int depositId;

    public int depositAmount;

    public int returnAmount;

    public int getDepositId() {
        return depositId;
    }

    public void setDepositId(int depositId) {
        this.depositId = depositId;
    }

    public int getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(int depositAmount) {
        this.depositAmount = depositAmount;
    }

    public int getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(int returnAmount) {
        this.returnAmount = returnAmount;
    }

    @Override
    public String toString() {
        // Lists all three values, for example "DepositTypes{depositId=1, depositAmount=100,
        // returnAmount=10}".
        return "DepositTypes{" +
                "depositId=" + depositId +
                ", depositAmount=" + depositAmount +
                ", returnAmount=" + returnAmount +
                '}';
    }
}
