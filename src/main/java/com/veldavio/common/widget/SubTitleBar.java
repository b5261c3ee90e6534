/*
 * Builds a header row by inflating a fixed layout into this FrameLayout and offering setters for a
 * title and two operator slots, each with a text view and an image view. Every constructor calls
 * init, which looks up and stores the child views and then sets the initialized flag. Each setter
 * checks that flag and does nothing until the lookup is done. Text setters skip null or empty
 * strings, so earlier text stays shown. A separate helper, isViewHidden, reports whether any given
 * view is mostly off screen.
 */
package com.veldavio.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.R;
import com.veldavio.common.util.DensityUtils;

public class SubTitleBar extends FrameLayout {
    /**
     * Set true only at the end of init, after every child field has been looked up; the setters
     * use it as their guard.
     */
    private boolean initialized = false;
    /**
     * Kept for the padding setters, which pass it to DensityUtils.dp2px after construction.
     */
    private Context context;

    private TextView titleView;
    private TextView operatorOneView;
    private TextView operatorTwoView;

    private ImageView operatorOneImageView;
    private ImageView operatorTwoImageView;

    private LinearLayout operatorTwoContainer;

    public SubTitleBar(Context context) {
        super(context);
        init(context);
    }

    public SubTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below can find them; they must come after this line.
        LayoutInflater.from(context).inflate(R.layout.include_sub_header, this);
        titleView = (TextView) findViewById(R.id.tvSubTitle);
        operatorOneView = (TextView) findViewById(R.id.tvSubOperatorOne);
        operatorTwoView = (TextView) findViewById(R.id.tvSubOperatorTwo);

        operatorOneImageView = (ImageView) findViewById(R.id.ivSubOperatorOne);
        operatorTwoImageView = (ImageView) findViewById(R.id.ivSubOperatorTwo);

        operatorTwoContainer = (LinearLayout) findViewById(R.id.llSubTwo);
        initialized = true;
    }

    public TextView getTvSubTitle() {

        return titleView;
    }

    /**
     * Replaces only the reference used by later title setters; the view already in the layout is
     * neither removed nor changed.
     */
    public void setTvSubTitle(TextView tvTitle) {
        this.titleView = tvTitle;
    }

    public void setSubHeadTitle(String title) {
        // TextUtils.isEmpty is true for null and for an empty string, so both leave the current
        // title untouched.
        if (initialized && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setSubHeadTitlePaddingLeft(int dp) {
        if (initialized) {
            // Only left padding is set, and the other three sides are reset to 0 on every call;
            // the dp argument goes through DensityUtils.dp2px first.
            titleView.setPadding(DensityUtils.dp2px(context, dp), 0, 0, 0);
        }
    }

    public void setSubOperatorOneText(String title) {
        if (initialized && !TextUtils.isEmpty(title)) {
            operatorOneView.setText(title);
        }
    }

    public void setSubOperatorTwoText(String title) {
        if (initialized && !TextUtils.isEmpty(title)) {
            operatorTwoView.setText(title);
        }
    }

    public void setSubOperatorOneTextVisible(boolean visible) {
        if (initialized) {
            // GONE rather than INVISIBLE, so a hidden operator also gives up its layout space.
            operatorOneView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSubOperatorTwoTextVisible(boolean visible) {
        if (initialized) {
            operatorTwoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTvSubOperatorTwoPaddingRight(int padding) {
        if (initialized) {
            // Padding goes on the container of the second operator, not on its text view, so text
            // and image shift together; the other sides are reset to 0.
            operatorTwoContainer.setPadding(0, 0,  DensityUtils.dp2px(context, padding), 0);
        }
    }

    public void setSubOperatorOneImage(int resId) {
        if (initialized) {
            operatorOneImageView.setImageResource(resId);
        }
    }

    public void setSubOperatorOneImageVisible(boolean visible) {
        if (initialized) {
            operatorOneImageView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setSubOperatorTwoImage(int resId) {
        if (initialized) {
            operatorTwoImageView.setImageResource(resId);
        }
    }

    public void setSubOperatorTwoImageVisible(boolean visible) {
        if (initialized) {
            operatorTwoImageView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setSubOperatorOneOnClickListener(OnClickListener listener) {
        if (initialized) {
            // One listener serves both the text and the image of the slot, so a tap on either runs
            // it; passing null clears both.
            operatorOneView.setOnClickListener(listener);
            operatorOneImageView.setOnClickListener(listener);
        }
    }

    public void setSubOperatorTwoOnClickListener(OnClickListener listener) {
        if (initialized) {
            operatorTwoView.setOnClickListener(listener);
            operatorTwoImageView.setOnClickListener(listener);
        }
    }

    // True when the view is not on screen or less than 20% of its width or height is visible
    public boolean isViewHidden(View view) {
        Rect rect = new Rect();
        boolean visible = view.getGlobalVisibleRect(rect);
        // getGlobalVisibleRect returns false when no part is visible. Otherwise both visible sides
        // are compared to 20% of the measured size: a 400 px wide view with 70 px showing gives 70
        // < 80, so it counts as hidden.
        if(visible && rect.width() >= view.getMeasuredWidth() * 0.2
                && rect.height() >= view.getMeasuredHeight() * 0.2) {
            return false;
        }
        return true;
    }
}
