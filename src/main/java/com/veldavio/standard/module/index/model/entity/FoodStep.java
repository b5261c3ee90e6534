/*
 * One recipe step with a picture, text and a timer, readable and settable; it is Serializable, so
 * a list of steps can travel as one value.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One step of a video's picture recipe; time is the step's timer in seconds (0: no timer).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FoodStep implements Serializable {
    private String picture;
    private String content;
    /**
     * For example, 90 gives a 90-second timer; a missing key also reads 0, which means no timer.
     */
    private int time;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
