/*
 * Drives the coupon detail screen through its three outcomes. A coupon the member can afford is
 * shown and then exchanged after a confirmation dialog. A coupon that costs more than the member's
 * points turns the exchange button into a link to the task list. An unknown coupon id closes the
 * screen with a toast. Every test opens the screen through open, and checks the result both on
 * screen and in the wallet data that Wallet.server returns as JSON nodes.
 */
package com.veldavio.standard.module.me.view.integral;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.module.me.view.Wallet.server;
import static com.veldavio.standard.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.view.AllMissionActivity;
import com.veldavio.standard.module.me.view.Wallet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest {
    @Before
    public void reset() throws Exception {
        Wallet.reset();
        ChannelUtils.getInstance().put("myPoint", 500);
    }

    private CouponDetailActivity open(int couponId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class);
        // The screen reads the coupon to show from this extra. Ids 1 and 2 are known coupons in
        // the wallet data and 9 is not.
        intent.putExtra("COUPONID", couponId);
        return Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheCouponAndExchangesItAfterConfirming() throws Exception {
        CouponDetailActivity coupon = open(1);
        assertTrue(waitFor(() -> "满100减10".equals(text(coupon, R.id.tvCouponTitle))));
        assertEquals("2026-12-01 00:00至2027-03-31 23:59", text(coupon, R.id.tvValidityTimeDes));
        assertEquals("剩余20张", text(coupon, R.id.tvRemain));
        coupon.findViewById(R.id.tvExchange).performClick();
        assertEquals("您确定使用100积分兑换该优惠券吗？",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDes));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        assertTrue(waitFor(coupon::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(coupon).getResultCode());
        // Worked numbers: member 1 starts with 500 points and the coupon costs 100, so 500 - 100 =
        // 400 remain. The coupon's stock drops from 20 to 19, and the member gets a new exchange
        // record in the unused state.
        assertEquals(400, server("walletMembers").get("1").get("point").asInt());
        assertEquals(19, server("walletCoupons").get(0).get("remain").asInt());
        assertEquals("UNUSE", server("walletExchanges").get("1").get(0).get("status").asText());
    }

    @Test
    public void tooFewPointsLeadToTheTasks() throws Exception {
        CouponDetailActivity coupon = open(2);
        assertTrue(waitFor(() -> "积分不足，去赚积分".equals(text(coupon, R.id.tvExchange))));
        coupon.findViewById(R.id.tvExchange).performClick();
        Intent next = shadowOf(coupon).getNextStartedActivity();
        assertEquals(AllMissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.app.example/#/allMission?accountId=1", next.getStringExtra("h5url"));
    }

    @Test
    public void anUnknownCouponClosesTheScreen() throws Exception {
        CouponDetailActivity coupon = open(9);
        assertTrue(waitFor(coupon::isFinishing));
        assertEquals("优惠券不存在", ShadowToast.getTextOfLatestToast());
    }
}
