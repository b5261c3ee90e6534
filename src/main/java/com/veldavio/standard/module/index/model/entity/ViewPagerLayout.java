/*
 * Layout manager that turns a RecyclerView into one-item-per-page paging with a PagerSnapHelper
 * and reports paging events to an OnViewPagerListener. onAttachedToWindow attaches the snap helper
 * and installs the child-attach and scroll listeners. A child attachment that leaves exactly one
 * child reports onInitComplete. Each idle scroll state reports the snapped position and whether it
 * is the last item. Each detached child reports onPageRelease, with a direction taken from the
 * last vertical scroll delta.
 */
package com.veldavio.standard.module.index.model.entity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.veldavio.standard.module.index.view.interfaces.OnViewPagerListener;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewPagerLayout extends LinearLayoutManager {

    private PagerSnapHelper pagerSnapHelper;
    private OnViewPagerListener onViewPagerListener;
    private RecyclerView recyclerView;
    String TAG = "RecyclerView-State:";

    public ViewPagerLayout(Context context, int orientation) {
        super(context, orientation, false);
        init();
    }

    public ViewPagerLayout(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        init();
    }

    public ViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        pagerSnapHelper = new PagerSnapHelper();
    }

    /**
     * 设置监听方法
     */
    public void setOnViewPagerListener(OnViewPagerListener onViewPagerListener) {
        this.onViewPagerListener = onViewPagerListener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        pagerSnapHelper.attachToRecyclerView(view);
        recyclerView = view;
        recyclerView.addOnChildAttachStateChangeListener(listener);
        // setOnScrollListener replaces any scroll listener set earlier this way on the
        // RecyclerView; the one installed here only logs deltas.
        recyclerView.setOnScrollListener(onScrollListener);
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Exceptions from the base layout pass are swallowed, so a failing pass does not crash the
        // app.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {

        }
    }

    @Override
    public void onScrollStateChanged(int state) {

        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                Log.e(TAG, "空闲状态：" + getChildCount());
                Log.e(TAG, "空闲状态：" + getItemCount());
                try {
                    // findSnapView can return null, for example when there are no children, and
                    // getPosition then throws; the catch drops that case, so no page is reported.
                    int position = getPosition(getPagerSnapHelperView());
                    // Reports only when exactly one child is attached, so no neighbouring page is
                    // partly visible; for example, 10 items settling on index 9 report
                    // onPageSelected(9, true).
                    if (onViewPagerListener != null && getChildCount() == 1) {
                        onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
                    }

                } catch (Exception e) {
                }

                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                Log.e(TAG, "滑动状态：" + getChildCount());
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                Log.e(TAG, "快速滑动状态：" + getChildCount());
                break;
        }
    }

    /**
     * Returns the view PagerSnapHelper would snap to in this layout, or null when there is none.
     */
    public View getPagerSnapHelperView() {
        return pagerSnapHelper.findSnapView(this);
    }

    private int mDriftX;
    private int mDriftY;


    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDriftX = dx;
        Log.e(TAG, "```````dx``````````" + dx);
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The sign of the latest vertical delta decides the direction reported when a child
        // detaches; positive means scrolling toward later items.
        mDriftY = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    /**
     * 监听接口
     */
    private RecyclerView.OnChildAttachStateChangeListener listener = new RecyclerView.OnChildAttachStateChangeListener() {

        @Override
        public void onChildViewAttachedToWindow(View view) {

            // The attached view is already counted at this point, so this fires, for example, when
            // the first page is added to an empty list.
            if (onViewPagerListener != null && getChildCount() == 1) {
                onViewPagerListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            Log.e("mDriftY:", mDriftY + "");
            // Reports true when the last vertical scroll moved toward later items and false
            // otherwise, including after only horizontal scrolling, since mDriftY then keeps its
            // old value or 0; getPosition gives the adapter position of the released page.
            if (mDriftY > 0) {
                if (onViewPagerListener != null) {
                    onViewPagerListener.onPageRelease(true, getPosition(view));
                }
            } else {
                if (onViewPagerListener != null) {

                    onViewPagerListener.onPageRelease(false, getPosition(view));
                }

            }
        }
    };

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Log.e("11111111111111111111:", dx + "dx");
            Log.e("11111111111111111111:", dy + "dy");
        }


    };

}
