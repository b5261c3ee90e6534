/*
 * Collects a fixed-length numeric code, such as an SMS code. A row of bordered TextView boxes is
 * drawn, and an invisible EditText covering the row receives the focus, the keyboard and the taps.
 * Every text change is copied character by character into the boxes. Once the text reaches
 * CODE_LENGTH, the whole string goes to the listener. clearCode and focusInput both act on that
 * EditText, so the boxes follow automatically.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of boxes, one digit each, for an SMS code. One hidden EditText over the row takes the
 * typing; when all boxes are filled the listener gets the code.
 */
public class InputCodeLayout extends FrameLayout {
    /**
     * This fixes both the number of boxes and the EditText's maximum length, so the two always
     * match.
     */
    public static final int CODE_LENGTH = 6;
    /**
     * Filled once in the constructor; afterTextChanged indexes into it by character position.
     */
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private final EditText input;
    private OnInputCompleteListener onInputCompleteListener;

    public interface OnInputCompleteListener {
        void onInputComplete(String code);
    }

    public InputCodeLayout(Context context) {
        this(context, null);
    }

    public InputCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All sizes below are in dp, scaled by density. For example, at density 2 a box is 80×80
        // px with 8 px side margins.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(Color.BLACK);
            GradientDrawable border = new GradientDrawable();
            // The border stroke is at least 1 px. At density 0.75 the cast gives 0, so max raises
            // it to 1.
            border.setStroke(Math.max(1, (int) density), Color.GRAY);
            border.setCornerRadius(4 * density);
            box.setBackgroundDrawable(border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density));
            params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            row.addView(box, params);
            boxes[i] = box;
        }
        // The row is added first, so the EditText added later is drawn above it and receives the
        // touches.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The LengthFilter blocks a seventh character, so s.length() never exceeds CODE_LENGTH and
        // the box loop covers every character.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        input.setCursorVisible(false);
        input.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and background hide the real field; the digits appear only in the
        // boxes.
        input.setTextColor(Color.TRANSPARENT);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Boxes past the current length are emptied, so deleting a digit also clears its
                // box.
                for (int i = 0; i < CODE_LENGTH; i++) {
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // This runs after every edit, so the listener fires each time the length becomes
                // 6, including after a deletion and retype. Setting the text to empty never fires
                // it.
                if (s.length() == CODE_LENGTH && onInputCompleteListener != null) {
                    onInputCompleteListener.onInputComplete(s.toString());
                }
            }
        });
        // A tap on the boxes lands on the EditText: hand it on to this layout's own listener.
        input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tap on to this layout's own click listener.
                performClick();
            }
        });
        // MATCH_PARENT in both directions makes the hidden field cover the whole row, so a tap on
        // any box lands on it.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        this.onInputCompleteListener = listener;
    }

    /**
     * Sets each box's size (square) in pixels.
     */
    public void setWidth(int width) {
        for (TextView box : boxes) {
            // These are the LinearLayout params set in the constructor, so they are never null.
            // For example, setWidth(120) makes every box 120×120 px and keeps the dp margins.
            box.getLayoutParams().width = width;
            box.getLayoutParams().height = width;
        }
        requestLayout();
    }

    public void clearCode() {
        // Clearing goes through the watcher, which empties every box; the listener is not called.
        input.setText("");
    }

    /**
     * Puts the focus in the input and shows the keyboard.
     */
    public void focusInput() {
        // The EditText gets the focus first, because showSoftInput opens the keyboard only for a
        // focused view.
        input.requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
