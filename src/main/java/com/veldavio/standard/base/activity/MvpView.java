package com.veldavio.standard.base.activity;

/**
 * A screen that a presenter reports to.
 */
public interface MvpView {
}
