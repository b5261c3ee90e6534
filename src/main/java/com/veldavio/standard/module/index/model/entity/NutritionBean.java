/*
 * One dish with its nutrient list, settable and Serializable; its element type is Serializable
 * too, so the whole dish can travel as one value.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A dish in the nutrition calculator: the video it comes from and its nutrients.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NutritionBean implements Serializable {
    private String name;
    /**
     * Reads 0 when absent; nutritionList is null, not empty, if its key is missing.
     */
    private int videoId;
    /**
     * setNutritionList keeps the caller's list itself rather than a copy.
     */
    private List<NutritionListBean> nutritionList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public List<NutritionListBean> getNutritionList() {
        return nutritionList;
    }

    public void setNutritionList(List<NutritionListBean> nutritionList) {
        this.nutritionList = nutritionList;
    }
}
