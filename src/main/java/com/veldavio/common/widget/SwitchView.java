/*
 * Draws an on/off switch as a rounded track with a white knob at one end. The view is its own
 * click listener. With no state listener, a tap flips the state directly. With a listener, the tap
 * only reports which change is wanted, and the state moves only when setOpened is called.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap asks the listener to open or close it; the switch changes only when
 * setOpened is called (by itself when no listener is set).
 */
public class SwitchView extends View implements View.OnClickListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void onOpened(SwitchView view);

        void onClosed(SwitchView view);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering itself here makes a tap reach onClick below. Calling setOnClickListener
        // later would replace this and stop taps from toggling.
        setOnClickListener(this);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only when no listener is set does the tap change the state and redraw by itself.
        if (listener == null) {
            setOpened(!opened);
        } else if (opened) {
            // The view is currently open, so a tap asks the listener to close it; opened stays
            // true until setOpened(false).
            listener.onClosed(this);
        } else {
            listener.onOpened(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        bounds.set(0, 0, getWidth(), h);
        // The track colour depends only on opened, so setOpened's invalidate is what makes a
        // change visible.
        paint.setColor(opened ? Color.parseColor("#4CD864") : Color.parseColor("#DDDDDD"));
        // A corner radius of half the height makes the track's ends fully round.
        canvas.drawRoundRect(bounds, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob sits at the right end when open and the left end when closed. Its radius is 2
        // px less than half the height, leaving a thin band of track around it.
        canvas.drawCircle(opened ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
