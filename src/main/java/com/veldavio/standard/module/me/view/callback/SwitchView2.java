package com.veldavio.standard.module.me.view.callback;

import com.veldavio.standard.base.activity.MvpView;

/**
 * View that is told whether a load is currently in progress.
 */
public interface SwitchView2 extends MvpView {
    void showLoading(boolean loading);
}
