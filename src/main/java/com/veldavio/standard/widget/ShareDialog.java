/*
 * Set up like SelectDialog: theme and layout first, then a window pinned to the bottom at full
 * width and wrap-content height. A touch outside the sheet cancels it.
 */
package com.veldavio.standard.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.veldavio.standard.R;

/**
 * The share sheet at the bottom of the screen: QQ (llQQ), WeChat (llWeChat), Moments (llFriend),
 * Weibo (llSina) and cancel (llCancel, holding tvCancel); the caller sets the listeners.
 */
public class ShareDialog extends Dialog {
    public ShareDialog(Context context) {
        super(context, R.style.CommonDialogTheme);
        setContentView(R.layout.dialog_share_platform);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
