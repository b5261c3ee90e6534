/*
 * Sets each item's offsets on every layout pass, from the list's layout manager. A
 * LinearLayoutManager in horizontal mode gets the gap on the right; any other manager or
 * orientation gets it below. The last item gets the gap too.
 */
package com.veldavio.standard.util;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of the given pixels after each row of a list (right of it in a horizontal list).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacingItemDecoration(int spacePx) {
        this.space = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
        outRect.set(0, 0, horizontal ? space : 0, horizontal ? 0 : space);
    }
}
