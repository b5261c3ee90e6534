/*
 * A non-cancellable-by-outside-touch progress dialog built from the dialog_loading layout and the
 * CustomLoadingDialog style. Its message line is hidden whenever there is no text, so the dialog
 * shows only the spinner.
 */
package com.veldavio.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.veldavio.common.R;

/**
 * A spinner with an optional message, shown while work is going on.
 */
public class LoadingDialog extends Dialog {
    private final TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomLoadingDialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        // The message view is looked up once; setMessage and setTextSize both work on it.
        tvMessage = (TextView) findViewById(R.id.tvLoadingMessage);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
        // A null or empty message collapses the line with GONE, so no blank space is left under
        // the spinner.
        tvMessage.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setTextSize(float size) {
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
