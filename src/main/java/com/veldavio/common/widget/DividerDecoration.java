/*
 * getItemOffsets reserves a gap after each ordinary row and onDraw paints a line into that gap, so
 * both must use the same size. Rows that IRecyclerView reports as fixed get neither a gap nor a
 * line. Colour and thickness can be changed and take effect on the next layout and draw pass.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldavio.common.irecyclerview.IRecyclerView;

/**
 * A line after each row of a list (below it in a vertical list, right of it in a horizontal
 * one), inset at both ends by the given pixels. IRecyclerView's own rows get none.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Matches the value LinearLayoutManager uses for vertical lists; any other orientation draws
     * lines to the right of rows.
     */
    private static final int VERTICAL = 1;

    private final Context context;
    private final int orientation;
    private final int inset;
    private final Paint paint = new Paint();
    private int size = 1;

    public DividerDecoration(Context context, int orientation) {
        this(context, orientation, 0);
    }

    public DividerDecoration(Context context, int orientation, int insetPx) {
        this.context = context;
        this.orientation = orientation;
        this.inset = insetPx;
        // This is the default until setDividerColor is called.
        paint.setColor(0xFFE5E5E5);
    }

    public void setDividerColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    public void setColor(int colorRes) {
        setDividerColor(colorRes);
    }

    public void setColorRes(int colorRes) {
        setDividerColor(colorRes);
    }

    /** Line thickness in dp. */
    public void setDividerHeight(float dp) {
        // Rounded to whole pixels and never below 1: 0.5dp at density 3 gives 2, and 0.1dp at
        // density 1 gives 1.
        size = Math.max(1, Math.round(dp * context.getResources().getDisplayMetrics().density));
    }

    public void setWidth(float dp) {
        setDividerHeight(dp);
    }

    public void setLineHeight(float dp) {
        setDividerHeight(dp);
    }

    /** Line thickness in px. */
    public void setSize(int px) {
        // Unlike the dp form, this has no floor, so 0 removes both the gap and the line.
        size = px;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (IRecyclerView.isFixedRow(parent, view)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (IRecyclerView.isFixedRow(parent, child)) {
                continue;
            }
            if (orientation == VERTICAL) {
                // Adding the translation keeps the line under its row while the row animates. The
                // line fills the gap from the row's bottom for size pixels, across the padded
                // width less the inset at each end.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight() - inset, top + size, paint);
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop() + inset, left + size, parent.getHeight() - parent.getPaddingBottom() - inset, paint);
            }
        }
    }
}
