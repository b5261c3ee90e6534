/*
 * ViewPager that gives up touch interception on its first page and whenever scrolling is switched
 * off, so child views there receive horizontal swipes instead of the pager turning pages.
 */
package com.veldavio.standard.module.index.model.entity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OuterViewpager extends ViewPager {

    private boolean canScroll = true;

    public OuterViewpager(Context context) {
        super(context);
        init(context);
    }


    public OuterViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context mContext) {

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture with the children; on other pages ViewPager's normal
        // interception applies.
        if (getCurrentItem() == 0 || !canScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }


    /**
     * Set false to keep the pager from intercepting swipes on any page.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
