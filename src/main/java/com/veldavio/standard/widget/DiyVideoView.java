/*
 * onMeasure skips VideoView's aspect-ratio sizing. getDefaultSize gives the parent's size for
 * exact or at-most specs (0 when unspecified), so in a 1080×1920 parent a 640×360 video still gets
 * 1080×1920.
 */
package com.veldavio.standard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills its parent whatever the video's size, for the full-screen pager.
 */
public class DiyVideoView extends VideoView {
    public DiyVideoView(Context context) {
        super(context);
    }

    public DiyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
