/*
 * Exercises the points mall. It shows the member's points and the item and coupon grids, links to
 * the rules and task pages, and opens item and coupon detail screens. When a coupon detail reports
 * an exchange, the mall reloads itself. The setup waits until the point total reads 500, so each
 * test starts with the mall data loaded. Rows are built straight from each grid's adapter with
 * getView and a null convertView, so no layout of the grid is needed before reading or clicking
 * them.
 */
package com.veldavio.standard.module.me.view.integral;

import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.module.me.view.Wallet.loadedUrl;
import static com.veldavio.standard.module.me.view.Wallet.server;
import static com.veldavio.standard.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.AboutMeActivity;
import com.veldavio.standard.module.me.view.AllMissionActivity;
import com.veldavio.standard.module.me.view.Wallet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntegralMallActivityTest {
    private IntegralMallActivity mall;

    @Before
    public void openTheMall() throws Exception {
        Wallet.reset();
        mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
        assertTrue(waitFor(() -> "500".equals(text(mall, R.id.tvIntegral))));
    }

    private GridView grid(int id) {
        return (GridView) mall.findViewById(id);
    }

    @Test
    public void showsMyPointsItemsAndCouponsAndKeepsThePoints() throws Exception {
        assertEquals(3, grid(R.id.gvCommodity).getCount());
        GridView coupons = grid(R.id.gvCoupon);
        assertEquals("满100减10", text(coupons.getAdapter().getView(0, null, coupons), R.id.tvCoupon));
        assertEquals("还剩20张", text(coupons.getAdapter().getView(0, null, coupons), R.id.tvRemainCoupon));
        // Loading the mall leaves the cached point value at the same 500 that the mall shows.
        assertEquals(500, ChannelUtils.getInstance().getInt("myPoint", 0));
    }

    @Test
    public void rulesAndTasksArePages() throws Exception {
        mall.findViewById(R.id.tvRule).performClick();
        Intent rules = shadowOf(mall).getNextStartedActivity();
        assertEquals(AboutMeActivity.class.getName(), rules.getComponent().getClassName());
        // The rules page is checked only through the intent's extra. The task page is started and
        // checked by the address it loads.
        assertEquals("http://h5.v2.shop.example/#/mallrule", rules.getStringExtra("h5url"));
        mall.findViewById(R.id.tvGetIntegral).performClick();
        assertEquals("https://h5.v2.shop.example/#/allMission?accountId=1",
                loadedUrl(startNext(mall, AllMissionActivity.class)));
    }

    @Test
    public void anItemOpensItsDetailAndACouponItsOwn() throws Exception {
        GridView items = grid(R.id.gvCommodity);
        items.getAdapter().getView(0, null, items).performClick();
        CommodityDetailActivity detail = startNext(mall, CommodityDetailActivity.class);
        assertTrue(waitFor(() -> "手工辣椒酱".equals(text(detail, R.id.tvCommodity))));
        GridView coupons = grid(R.id.gvCoupon);
        coupons.getAdapter().getView(1, null, coupons).performClick();
        CouponDetailActivity coupon = startNext(mall, CouponDetailActivity.class);
        assertTrue(waitFor(() -> "满300减50".equals(text(coupon, R.id.tvCouponTitle))));
    }

    @Test
    public void anExchangeReloadsTheMall() throws Exception {
        GridView coupons = grid(R.id.gvCoupon);
        coupons.getAdapter().getView(0, null, coupons).performClick();
        // The coupon detail is started for a result, and that is what lets the mall react to the
        // answer delivered below.
        Intent detail = shadowOf(mall).getNextStartedActivityForResult().intent;
        ((ObjectNode) server("walletMembers").get("1")).put("point", 400);
        shadowOf(mall).receiveResult(detail, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> "400".equals(text(mall, R.id.tvIntegral))));
    }
}
