/*
 * Plain data holder for the newest version the server reports: a numeric versionCode, a display
 * name, release notes and a download address. Each field has a getter and a setter with no checks,
 * and they read 0 or null until set.
 */
package com.veldavio.common.entity;

/**
 * The latest app version that the server offers.
 */
public class AppVersionInfo {
    private int versionCode;
    private String versionName;
    private String description;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
