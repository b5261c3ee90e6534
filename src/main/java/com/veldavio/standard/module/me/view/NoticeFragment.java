/*
 * Passes the list name notices to MyListFragment; Android recreates it through this no-argument
 * constructor.
 */
package com.veldavio.standard.module.me.view;

/**
 * The page of ThreeTabActivity that lists notices to me.
 */
public class NoticeFragment extends MyListFragment {
    public NoticeFragment() {
        super("notices");
    }
}
