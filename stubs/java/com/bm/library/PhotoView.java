package com.bm.library;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for bm-x PhotoView (com.bm.library), which can't be had here: an ImageView that shows
 * the picture; it has no pinch-zoom or rotate gestures.
 */
public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    /** Turns on zoom gestures in the library; the plain ImageView here has none to turn on. */
    public void enable() {
    }
}
