/*
 * View callback that receives an action's outcome as a success flag plus a message.
 */
package com.veldavio.standard.module.me.view.callback;

import com.veldavio.standard.base.activity.MvpView;

public interface ActionResultView extends MvpView {
    void onActionResult(boolean success, String msg);
}
