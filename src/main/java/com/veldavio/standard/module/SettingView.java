package com.veldavio.standard.module;

/**
 * The settings screen: told how sending the push setting ended.
 */
public interface SettingView {
    void onStatusChanged(boolean notifyToMe, String statusChanged);
}
