/*
 * Displays a remote picture the way ImageCacheView does, but clipped to a circle. Both
 * constructors set circular rounding on the Fresco hierarchy as soon as the superclass has built
 * it.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;

/**
 * An ImageCacheView that shows its picture cut to a circle (avatars).
 */
public class FrescoCircleImageView extends ImageCacheView {
    public FrescoCircleImageView(Context context) {
        super(context);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    public FrescoCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }
}
