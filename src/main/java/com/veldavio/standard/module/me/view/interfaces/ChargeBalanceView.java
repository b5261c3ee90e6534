/*
 * Top-up screen: handed the deposit types to offer, then the reply once a pay order is created.
 */
package com.veldavio.standard.module.me.view.interfaces;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.me.model.entity.ChargeBalanceModel;

public interface ChargeBalanceView extends IView {
    void showDepositTypes(ChargeBalanceModel chargeBalanceModel);

    /** reply: the server's whole answer to the order. */
    void onPayOrderCreated(String reply);
}
