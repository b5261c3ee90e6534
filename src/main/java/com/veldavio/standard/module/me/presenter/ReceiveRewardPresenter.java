/*
 * Both public receiveReward overloads build a HashMap claim through claim() and send it with the
 * private receiveReward, which asks VipModel and gives the whole CommonResult to
 * ReceiveRewardView. The saved address is also loaded from VipModel. The item exchange instead
 * uses a fresh IntegralModel and reports only success and message. No state is kept between calls
 * beyond the one VipModel.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.index.model.entity.ExchangeCommodityRequest;
import com.veldavio.standard.module.me.model.IntegralModel;
import com.veldavio.standard.module.me.model.VipModel;
import com.veldavio.standard.module.me.model.entity.MyAddressProfile;
import com.veldavio.standard.module.me.view.contract.ReceiveRewardView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Claims a prize (in a store, or by express to an address) and exchanges points for an item sent
 * by express.
 */
public class ReceiveRewardPresenter extends BasePresenter<ReceiveRewardView> {
    private VipModel model = new VipModel();

    public ReceiveRewardPresenter(ReceiveRewardView view) {
        attachView(view);
    }

    /** type: "HELPYOURSELF" (picked up in a store). */
    public void receiveReward(int accountId, int rewardId, String type) {
        // Only the three base keys are sent, so no address goes with this claim.
        receiveReward(claim(accountId, rewardId, type));
    }

    /** type: "FREIGHTCOLLECT" (sent to this address). */
    public void receiveReward(int accountId, int rewardId, String type, String name, String phone, String province,
                              String city, String area, String detail) {
        // The six address fields are added to the base keys, giving nine. For example, accountId 7
        // and rewardId 3 give accountId=7, rewardId=3, type=FREIGHTCOLLECT, plus name, phone,
        // province, city, area and detail. A null argument is stored as a null value, not left
        // out.
        Map<String, Object> claim = claim(accountId, rewardId, type);
        claim.put("name", name);
        claim.put("phone", phone);
        claim.put("province", province);
        claim.put("city", city);
        claim.put("area", area);
        claim.put("detail", detail);
        receiveReward(claim);
    }

    /**
     * A new map is built on each call, so the two overloads never share one. The ints are
     * autoboxed to Integer.
     */
    private Map<String, Object> claim(int accountId, int rewardId, String type) {
        Map<String, Object> claim = new HashMap<>();
        claim.put("accountId", accountId);
        claim.put("rewardId", rewardId);
        claim.put("type", type);
        return claim;
    }

    /**
     * The map is not copied here, so changing it after this call changes what the step sends.
     */
    private void receiveReward(final Map<String, Object> claim) {
        new TaskChain().addStep(new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object cookie) throws IOException, RequestException {
                return model.receiveReward(claim);
            }
        }).addStep(new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    // The view gets the whole CommonResult, not just the flag and the message.
                    view.onReceiveRewardResult(result);
                }
                return null;
            }
        }).start();
    }

    /**
     * The MyAddressProfile goes to the view exactly as the model returns it.
     */
    public void loadAddressProfile(final int accountId) {
        new TaskChain().addStep(new AsyncStep<MyAddressProfile>() {
            @Override
            public MyAddressProfile process(Object cookie) throws IOException, RequestException {
                return model.getAddress(accountId);
            }
        }).addStep(new NextStep<MyAddressProfile>() {
            @Override
            public Object process(MyAddressProfile profile) {
                if (view != null) {
                    view.onAddressProfileResult(profile);
                }
                return null;
            }
        }).start();
    }

    public void exchangeCommodity(final ExchangeCommodityRequest request) {
        new TaskChain().addStep(new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object cookie) throws IOException, RequestException {
                // A new IntegralModel is made on each call, separate from the VipModel field, and
                // the request goes to it unchanged.
                return new IntegralModel().exchangeCommodity(request);
            }
        }).addStep(new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    // Only the flag and the message reach onExchangeResult.
                    view.onExchangeResult(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        }).start();
    }
}
