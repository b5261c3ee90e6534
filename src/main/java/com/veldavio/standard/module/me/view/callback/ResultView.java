/*
 * View callback that reports a result as a success flag with an accompanying message.
 */
package com.veldavio.standard.module.me.view.callback;

import com.veldavio.standard.base.activity.MvpView;

public interface ResultView extends MvpView {
    void onResult(boolean success, String msg);
}
