/*
 * Reward screen: told how a reward claim ended, what address the account has, and whether an
 * exchange succeeded with its message.
 */
package com.veldavio.standard.module.me.view.contract;

import com.veldavio.common.base.view.IView;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.module.me.model.entity.MyAddressProfile;

public interface ReceiveRewardView extends IView {
    void onReceiveRewardResult(CommonResult result);

    /** profile is null when the account has no address yet. */
    void onAddressProfileResult(MyAddressProfile profile);

    void onExchangeResult(boolean success, String msg);
}
