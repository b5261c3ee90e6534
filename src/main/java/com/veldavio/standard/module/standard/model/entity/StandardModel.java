/*
 * A plain holder with one getter and setter per list. Setters store the caller's list as is, with
 * no copy or null check, so each getter returns null until its setter runs, and it returns the
 * very list object that was passed in.
 */
package com.veldavio.standard.module.standard.model.entity;

import com.veldavio.standard.module.index.model.entity.Advertising;

import java.util.List;

/**
 * The articles tab's home data: categories, newest articles and banner ads.
 */
public class StandardModel {
    private List<ArticleCategory> articleCategories;
    private List<Article> newArticles;
    /**
     * Its element type comes from the index module, and its accessors are getAd and setAd.
     */
    private List<Advertising> ad;

    public List<ArticleCategory> getArticleCategories() {
        return articleCategories;
    }

    public void setArticleCategories(List<ArticleCategory> articleCategories) {
        this.articleCategories = articleCategories;
    }

    public List<Article> getNewArticles() {
        return newArticles;
    }

    public void setNewArticles(List<Article> newArticles) {
        this.newArticles = newArticles;
    }

    public List<Advertising> getAd() {
        return ad;
    }

    public void setAd(List<Advertising> ad) {
        this.ad = ad;
    }
}
