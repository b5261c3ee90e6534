/*
 * Signature screen: one callback carries a success flag and a message to show.
 */
package com.veldavio.standard.module.me.view.contract;

import com.veldavio.common.base.view.IView;

/**
 * The signature screen: told how the change ended.
 */
public interface ModifyPersonalSignView extends IView {
    void onModifyPersonalSignResult(boolean isSuccess, String msg);
}
