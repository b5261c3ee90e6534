/*
 * Layout that watches every touch passing through it and reports a fast horizontal swipe to an
 * OnSlideFinishListener, without consuming any event. dispatchTouchEvent feeds each event to a
 * VelocityTracker and records the raw X at down and at the latest move. On up it compares the
 * distance and the absolute speed against 200px and 200px/s. A rightward swipe calls
 * onLeftListener and a leftward one calls onRightListener, both with true, and the tracker is
 * recycled after each up.
 */
package com.veldavio.standard.module.index.model.entity;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SlideFinishLayout extends LinearLayout {

    private OnSlideFinishListener onSlideFinishListener;
    private float downX;
    private boolean toIntent;
    /**
     * Signed distance of the last finished gesture; positive when the finger moved right.
     */
    int distenceX;

    private float movex;
    private int scrollVelocity;
    private VelocityTracker velocityTracker;

    private static final int xdistence_min = 200;
    private static final int xspeed_min = 200;


    public interface OnSlideFinishListener {
        public void onLeftListener(boolean toRight);

        public void onRightListener(boolean toRight);
    }

    public void setOnSlideFinishListener(OnSlideFinishListener onSlideFinishListener) {
        this.onSlideFinishListener = onSlideFinishListener;
    }

    public SlideFinishLayout(Context context) {
        super(context);
    }

    public SlideFinishLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //创建VelocityTracker对象，并将触摸content界面的滑动事件加入到VelocityTracker当中。
        creatVelocityTracker(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                movex = ev.getRawX();
                break;
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                distenceX = (int) (movex - downX);
                // Example: down at 100 and last move at 350 give 250; at 800px/s both thresholds
                // pass and onLeftListener(true) fires.
                int scrollVelocity = getScrollVelocity();
                Log.e("滑动距离：", distenceX + "```````滑动速度 ：" + scrollVelocity);
                if (distenceX > xdistence_min && scrollVelocity > xspeed_min) {
                    toIntent = true;

                    if (onSlideFinishListener != null) {
                        onSlideFinishListener.onLeftListener(toIntent);
                    }
                } else if (distenceX < -xdistence_min && scrollVelocity > xspeed_min) {
                    toIntent = true;
                    if (onSlideFinishListener != null) {
                        onSlideFinishListener.onRightListener(toIntent);
                    }

                } else {
                    toIntent = false;
                }
                //回收VelocityTracker对象。
                recycleVelocityTracker();
                break;
        }
        // Events are always passed on, so children keep handling taps and scrolls.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Only valid while a tracker exists, that is between an event's arrival and the recycle on up.
     * The unit is pixels per second, and the absolute value drops direction, which comes from
     * distenceX instead.
     */
    public int getScrollVelocity() {
        //1000表示计算出来的速度单位为每秒运动的像素
        velocityTracker.computeCurrentVelocity(1000);
        //返回水平方向速度的绝对值
        return Math.abs((int) velocityTracker.getXVelocity());
    }


    private void creatVelocityTracker(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }


    /**
     * Returns the tracker to the pool and clears the field, so the next gesture obtains a fresh
     * one.
     */
    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }


}
