/*
 * A custom View drawn entirely in onDraw from the checked flag. setChecked only stores the flag
 * and redraws, while a click flips the flag, tells the listener, and then runs the normal click
 * handling.
 */
package com.veldavio.standard.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a track (green when on, grey when off) with a white knob at the matching end.
 * A tap turns it over and tells the listener the new state.
 */
public class SlipButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checkState);
    }

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so that a tap reaches performClick.
        setClickable(true);
    }

    /**
     * Doesn't call the listener, so code can set the starting state without getting a change
     * callback.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setmOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        // The flag flips before the listener runs, so the listener receives the new state; super
        // then fires any OnClickListener.
        setChecked(!checked);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 50×30 dp, used unless the layout fixes the size; at density 2 that
        // is 100×60 px.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        track.set(0, 0, getWidth(), height);
        paint.setColor(checked ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xCC, 0xCC, 0xCC));
        canvas.drawRoundRect(track, height / 2, height / 2, paint);
        paint.setColor(Color.WHITE);
        // Track corners of half the height make a pill. The knob sits half a height in from the
        // matching end and is 2 px smaller than that, leaving a ring of track around it: at 100×60
        // it has radius 28, centred at x 30 when off or x 70 when on.
        float radius = height / 2 - 2;
        canvas.drawCircle(checked ? getWidth() - height / 2 : height / 2, height / 2, radius, paint);
    }
}
