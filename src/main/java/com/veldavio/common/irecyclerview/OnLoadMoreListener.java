/*
 * One callback, for whoever fetches and appends the next page.
 */
package com.veldavio.common.irecyclerview;

/**
 * Told when an {@link IRecyclerView} is scrolled to its last row.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
