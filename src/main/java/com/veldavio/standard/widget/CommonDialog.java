/*
 * The theme and content view are set in the constructor, so the layout's views exist as soon as
 * the dialog is created and can be looked up and wired before show.
 */
package com.veldavio.standard.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.veldavio.standard.R;

/**
 * A confirm dialog: title (tvTitle), text (tvDes), cancel (tvDismissDialog) and confirm (tvSave);
 * the caller fills the texts and sets the buttons' listeners.
 */
public class CommonDialog extends Dialog {
    public CommonDialog(Context context) {
        super(context, R.style.CommonDialogTheme);
        setContentView(R.layout.dialog_common);
    }

    // Typed View, not the generic form, so Kotlin callers can cast or call on it directly.
    @NonNull
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
