/*
 * Exchange screen: handed the stores to choose from, then told whether the exchange succeeded,
 * with its error text.
 */
package com.veldavio.standard.module.me.view.inter;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.index.model.entity.Store;

import java.util.List;

public interface IExchangeCommodityView extends IView {
    void afterLoadAllStore(List<Store> data);

    void afterExchangeCommodity(boolean isSuccess, String errorMsg);
}
