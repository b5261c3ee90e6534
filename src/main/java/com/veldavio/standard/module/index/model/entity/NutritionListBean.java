/*
 * One nutrient row, settable and Serializable, so it can travel inside NutritionBean.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One nutrient of a dish: name, amount and unit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NutritionListBean implements Serializable {
    private String name;
    /**
     * A double, so fractional amounts survive; for example, amount 12.5 with unit "g" reads as
     * 12.5 g, and a missing amount reads 0.0.
     */
    private double amount;
    private String unit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
