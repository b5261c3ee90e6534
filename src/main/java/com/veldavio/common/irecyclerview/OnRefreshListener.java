/*
 * A single no-argument callback; the listener decides what refreshing means.
 */
package com.veldavio.common.irecyclerview;

/**
 * Told when the user pulls an {@link IRecyclerView} down to refresh it.
 */
public interface OnRefreshListener {
    void onRefresh();
}
