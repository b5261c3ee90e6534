package com.veldavio.common.base.view;

/**
 * A screen that a presenter reports to.
 */
public interface IView {
}
