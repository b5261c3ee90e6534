/*
 * Lets a ViewPagerLayout owner react to setup, to pages leaving view and to pages becoming
 * current.
 */
package com.veldavio.standard.module.index.view.interfaces;

/**
 * Paging events of ViewPagerLayout.
 */
public interface OnViewPagerListener {
    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
