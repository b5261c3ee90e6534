package com.flyco.tablayout.listener;

/** Stand-in for FlycoTabLayout's OnTabSelectListener (FlycoTabLayout can't be had here). */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
