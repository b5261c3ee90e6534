/*
 * Fixes the presenter type to the raw BasePresenter and adds toolbar-named setters. Each setter
 * passes straight to the base screen's title-bar method for visibility, background color resource,
 * title text, title color, title visibility or divider.
 */
package com.veldavio.common.base.activity;

import com.veldavio.common.base.presenter.BasePresenter;

/**
 * The older base of the common library's screens: the same title bar and hooks as
 * {@link com.veldavio.common.base.view.BaseActivity}, with the title bar called a toolbar.
 */
public abstract class BaseActivity extends com.veldavio.common.base.view.BaseActivity<BasePresenter> {

    public void setShowToolbar(boolean show) {
        showTitleBar(show);
    }

    public void setToolbarBackground(int colorRes) {
        setTitleBarColor(colorRes);
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    public void setToolbarTitleColor(int color) {
        setTitleColor(color);
    }

    public void setShowTitle(boolean show) {
        showTitle(show);
    }

    public void setHeadLineVisible(boolean visible) {
        showDivider(visible);
    }
}
