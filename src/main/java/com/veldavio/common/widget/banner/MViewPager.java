/*
 * Extends ViewPager with an optional height that fits the tallest child, a start position in the
 * middle for looping adapters, and a helper that stops every ancestor from intercepting touches.
 */
package com.veldavio.common.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

public class MViewPager extends ViewPager {

    /**
     * When true, onMeasure sizes the pager to its tallest child instead of using the given height
     * spec.
     */
    private boolean ajustHeight;

    public MViewPager(Context context) {
        super(context);
    }

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getAjustHeight() {
        return ajustHeight;
    }

    public void setAjustHeight(boolean ajustHeight) {
        this.ajustHeight = ajustHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ajustHeight) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each attached child is measured with an unspecified height so it reports its
                // natural height; with children of 120 and 180 px the pager gets exactly 180.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height) height = h;
            }

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        super.setAdapter(adapter);
        //初始化位置为总数的一半
        if(adapter.isLoop()){
            // Starting at half of getCount leaves room to scroll both ways: a count of 1000 starts
            // at page 500.
            setCurrentItem(adapter.getCount() / 2, false);
        }

    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Routes a looping adapter set through the base type to the overload above, so it also
        // gets the middle start position.
        if (adapter instanceof LoopPagerAdapter) {
            setAdapter((LoopPagerAdapter) adapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    public void setParentsDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        // Walks every ancestor up to the root, not just the direct parent.
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            parent = parent.getParent();
        }
    }
}
