/*
 * Draws a circular progress ring. A light-grey full circle forms the track, a white arc drawn
 * clockwise from twelve o'clock covers progress/max of it, and the integer percentage is centred
 * inside. The setters are synchronized and use postInvalidate, so they may be called from any
 * thread; onDraw takes the same lock to read consistent values.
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
 * A ring that fills clockwise with progress / max, with the percentage in the middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A later setMax does not re-clamp a progress value stored earlier.
     */
    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Only values above max are capped. For example, with max 100, setProgress(130) stores
        // 100.
        this.progress = Math.min(progress, max);
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density * 4;
        // The radius is pulled in by one stroke width so the ring stays inside the view. For
        // example, a 200×160 view at density 2 has a stroke of 8 and a radius of 72.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Integer division truncates, and a max of 0 gives 0. For example, progress 37 of max 150
        // gives 3700/150 = 24%, so the arc sweeps 86.4°.
        int percent = max > 0 ? progress * 100 / max : 0;
        // -90 degrees is twelve o'clock, so the sweep starts at the top and runs clockwise.
        canvas.drawArc(arc, -90, 360f * percent / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
