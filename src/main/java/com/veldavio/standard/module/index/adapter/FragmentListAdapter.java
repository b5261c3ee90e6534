/*
 * Passes a list of fragments to TabFragmentAdapter together with a title array of the same length
 * whose entries are all null.
 */
package com.veldavio.standard.module.index.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.veldavio.common.base.adapter.TabFragmentAdapter;

import java.util.List;

/**
 * Pages of fragments whose tabs are set by their screens.
 */
public class FragmentListAdapter extends TabFragmentAdapter {
    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        // fragments.size() is evaluated before the parent constructor runs, so a null list throws
        // a NullPointerException here.
        super(fm, fragments, new String[fragments.size()]);
    }
}
