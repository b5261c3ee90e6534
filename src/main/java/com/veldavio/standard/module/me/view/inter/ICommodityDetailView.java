/*
 * Mall item screen: handed the loaded CommodityDetailModel in a single callback.
 */
package com.veldavio.standard.module.me.view.inter;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.index.model.entity.CommodityDetailModel;

public interface ICommodityDetailView extends IView {
    void afterLoadCommodityDetail(CommodityDetailModel data);
}
