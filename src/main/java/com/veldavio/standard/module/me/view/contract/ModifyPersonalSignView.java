package com.veldavio.standard.module.me.view.contract;

/**
 * The signature screen: told how the change ended.
 */
public interface ModifyPersonalSignView {
    void onModifyPersonalSignResult(boolean isSuccess, String msg);
}
