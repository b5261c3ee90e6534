/*
 * Keeps the view passed to attachView in a protected field for subclasses; the field is null until
 * attachView runs.
 */
package com.veldavio.common.base.presenter;

import com.veldavio.common.base.view.IView;

/**
 * Holds the view a presenter reports to.
 */
public class BasePresenter<V extends IView> {
    protected V view;

    public BasePresenter() {
    }

    public void attachView(V view) {
        this.view = view;
    }
}
