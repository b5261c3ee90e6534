/*
 * A Fresco SimpleDraweeView with a string-based loader. Callers pass a URL string, and Fresco
 * fetches, caches and shows the picture; the circular subclass reuses this loader unchanged.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view that loads a picture from its URL (Fresco caches it).
 */
public class ImageCacheView extends SimpleDraweeView {
    public ImageCacheView(Context context) {
        super(context);
    }

    public ImageCacheView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCacheView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the picture at url; an empty url leaves the placeholder.
     */
    public void setImageSrc(String url) {
        // Both null and empty strings become a null Uri rather than being parsed, so the view
        // drops any earlier request and keeps its placeholder.
        setImageURI(url == null || url.isEmpty() ? null : Uri.parse(url));
    }
}
