/*
 * scrollBy stops at the end of the content, so a distance of 100000 pixels reaches the end of any
 * list shorter than that.
 */
package com.veldavio.standard.module.standard.view;

import android.support.v7.widget.RecyclerView;

/**
 * What the articles tests share: scrolling a list to its end.
 */
class Screens {
    /** Scrolls the list to its end, where its load-more listener is asked. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
    }
}
