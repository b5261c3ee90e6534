/*
 * Fetches one coupon's detail and exchanges a coupon for an account, each through a two-step
 * TaskChain. The AsyncStep calls IntegralModel, and what it returns becomes the input of the
 * NextStep, which reports it to the ICouponDetailView attached in the constructor. Each call
 * builds and starts its own chain, so two calls are not ordered against each other.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.index.model.entity.CouponDetailModel;
import com.veldavio.standard.module.me.model.IntegralModel;
import com.veldavio.standard.module.me.view.inter.ICouponDetailView;

import java.io.IOException;

public class CouponDetailPresenter extends BasePresenter<ICouponDetailView> {
    /**
     * Shared by every chain this presenter starts.
     */
    private IntegralModel model = new IntegralModel();

    public CouponDetailPresenter(ICouponDetailView view) {
        attachView(view);
    }

    public void loadCouponDetail(final int couponId) {
        new TaskChain().addStep(new AsyncStep<CouponDetailModel>() {
            @Override
            public CouponDetailModel process(Object cookie) throws IOException, RequestException {
                return model.getCoupon(couponId);
            }
        }).addStep(new NextStep<CouponDetailModel>() {
            @Override
            public Object process(CouponDetailModel result) {
                // The result reaches the view only while view is non-null; otherwise it is
                // dropped.
                if (view != null) {
                    view.afterLoadCouponDetail(result);
                }
                return null;
            }
        }).start();
    }

    public void exchangeCoupon(final int couponId, final int accountId) {
        new TaskChain().addStep(new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object cookie) throws IOException, RequestException {
                return model.exchangeCoupon(couponId, accountId);
            }
        }).addStep(new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                // Only the success flag and the error message are passed on, not any result data
                // the CommonResult may carry.
                if (view != null) {
                    view.afterExchangeCoupon(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        }).start();
    }
}
