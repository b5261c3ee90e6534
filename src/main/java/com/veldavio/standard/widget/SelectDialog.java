/*
 * After setting its theme and layout, the constructor pins the window to the bottom edge at full
 * screen width, with the height wrapping the layout, so the sheet sits along the bottom of the
 * screen.
 */
package com.veldavio.standard.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.veldavio.standard.R;

/**
 * A bottom sheet to choose how to receive an item: in a store (tvPickAtStore), by express (rlPay)
 * or not at all (btnCancel); the caller sets the listeners.
 */
public class SelectDialog extends Dialog {
    public SelectDialog(Context context) {
        super(context, R.style.TransparentBottomSheetStyle);
        setContentView(R.layout.dialog_myprize);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
