/*
 * Passes the list name newFans to MyListFragment; Android recreates it through this no-argument
 * constructor.
 */
package com.veldavio.standard.module.me.view;

/**
 * The page of ThreeTabActivity that lists my new fans.
 */
public class NewFansFragment extends MyListFragment {
    public NewFansFragment() {
        super("newFans");
    }
}
