/*
 * The first argument carries the result's success flag and the second its error message.
 */
package com.veldavio.standard.module;

import com.veldavio.common.base.view.IView;

/**
 * The settings screen: told how sending the push setting ended.
 */
public interface SettingView extends IView {
    void onStatusChanged(boolean notifyToMe, String statusChanged);
}
