/*
 * Coupon screen: handed the loaded coupon detail, then told whether an exchange succeeded, with
 * its error text.
 */
package com.veldavio.standard.module.me.view.inter;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.index.model.entity.CouponDetailModel;

public interface ICouponDetailView extends IView {
    void afterLoadCouponDetail(CouponDetailModel data);

    void afterExchangeCoupon(boolean isSuccess, String errorMsg);
}
