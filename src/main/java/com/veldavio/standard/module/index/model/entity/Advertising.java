/*
 * Holds one banner entry parsed from JSON and is read-only through getters; unknown keys are
 * skipped and absent keys keep their defaults.
 */
package com.veldavio.standard.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A banner item. type is VIDEO, ARTICLE or AD: detailId names the video or article, h5Url
 * the page of an AD. The article home's banners name their article by articleId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertising {
    private String bannerPicture;
    private String type;
    /**
     * Reads 0 whenever the JSON omits it, so a missing id can't be told apart from an id of 0;
     * articleId behaves the same.
     */
    private int detailId;
    private String title;
    private String h5Url;
    private int articleId;

    public String getBannerPicture() {
        return bannerPicture;
    }

    public String getType() {
        return type;
    }

    public int getDetailId() {
        return detailId;
    }

    public String getTitle() {
        return title;
    }

    public String getH5Url() {
        return h5Url;
    }

    public int getArticleId() {
        return articleId;
    }
}
