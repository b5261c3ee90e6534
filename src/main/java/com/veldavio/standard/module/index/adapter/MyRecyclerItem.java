/*
 * Row view that slides horizontally to reveal a 200dp menu to the right of a content area
 * stretched to the screen width, then snaps fully open or closed on release. onMeasure widens the
 * content. onTouchEvent lets HorizontalScrollView follow the finger during the drag, then picks
 * the end position from getScrollX and isClosed. reset closes the row without animation, for
 * example when the row is reused.
 */
package com.veldavio.standard.module.index.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.veldavio.standard.FoodStandardApplication;

public class MyRecyclerItem extends HorizontalScrollView {
    private int menuWidth;
    private DisplayMetrics dm;
    /**
     * True while the menu is hidden; decides which release threshold applies.
     */
    private boolean isClosed = true;

    private boolean flagReserved = false;

    public MyRecyclerItem(Context context) {
        super(context);
        initDm();
    }

    public MyRecyclerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDm();
    }

    public MyRecyclerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDm();
    }

    private void initDm() {
        dm = getContext().getResources().getDisplayMetrics();
        menuWidth = dpToPx(200);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Expects the first child to be a LinearLayout whose own first child is the LinearLayout
        // holding the content; any other structure throws ClassCastException here.
        LinearLayout parent = (LinearLayout) ((LinearLayout) this
                .getChildAt(0)).getChildAt(0);
        parent.getLayoutParams().width = FoodStandardApplication.getInstance().getScreenWidth();
    }

    public void reset() {
        isClosed = true;
        scrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // Consuming the down event keeps the rest of the gesture coming to this view.
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // Snaps using a 70px threshold. With menuWidth at 600px (200dp at density 3), a
                // closed row released at scrollX 100 opens to 600, and an open row released at 520
                // (below 530) closes.
                if (isClosed) {
                    if (getScrollX() > 70) {
                        isClosed = false;
                        this.smoothScrollTo(menuWidth, 0);
                    } else {
                        this.smoothScrollTo(0, 0);
                    }
                } else {
                    if (getScrollX() < menuWidth - 70) {
                        isClosed = true;
                        this.smoothScrollTo(0, 0);
                    } else {
                        this.smoothScrollTo(menuWidth, 0);
                    }
                }
                return true;

        }
        return super.onTouchEvent(event);
    }

    private int dpToPx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, dm);
    }

}
