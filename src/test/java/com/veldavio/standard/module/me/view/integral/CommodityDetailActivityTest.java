/*
 * Tests the mall item screen and the exchange flows it leads to. reset() reseeds the wallet data
 * and caches 500 points, the figure the item screen compares with the price. open() starts the
 * screen with COMMODITYID, as the mall does, and waits for the item's name so later reads see
 * loaded data. Exchanges go through either the address form or the store picker, and their outcome
 * is read back from the newest walletExchanges record and the points in walletMembers for account
 * 1.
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
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.index.model.entity.CommodityDetailModel;
import com.veldavio.standard.module.me.view.AllMissionActivity;
import com.veldavio.standard.module.me.view.ReceiveRewardActivity;
import com.veldavio.standard.module.me.view.ReceiveRewardActivityTest;
import com.veldavio.standard.module.me.view.Wallet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A mall item, opened as IntegralMallActivity opens it, with the points the mall cached. */
@RunWith(RobolectricTestRunner.class)
public class CommodityDetailActivityTest {
    @Before
    public void reset() throws Exception {
        Wallet.reset();
        // Only the cached figure the screen reads is set here; the server's own points come from
        // the seed.
        ChannelUtils.getInstance().put("myPoint", 500);
    }

    private CommodityDetailActivity open(int commodityId, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class);
        intent.putExtra("COMMODITYID", commodityId);
        CommodityDetailActivity detail = Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> name.equals(text(detail, R.id.tvCommodity))));
        return detail;
    }

    private JsonNode latestRecord() {
        // The newest exchange record of account "1" is at index 0.
        return server("walletExchanges").get("1").get(0);
    }

    @Test
    public void showsTheItemAndHowItIsReceived() throws Exception {
        CommodityDetailActivity detail = open(1, "手工辣椒酱");
        assertEquals("200积分", text(detail, R.id.tvIntegral));
        assertEquals("200积分兑换", text(detail, R.id.tvExchange));
        assertEquals("领取方式：快递包邮(仅限深圳)", text(detail, R.id.tvCommodityDes));
    }

    @Test
    public void tooFewPointsLeadToTheTasks() throws Exception {
        // 100 cached points is below the 200-point price, so the button offers tasks instead of
        // the exchange.
        ChannelUtils.getInstance().put("myPoint", 100);
        CommodityDetailActivity detail = open(1, "手工辣椒酱");
        assertEquals("积分不足，去赚积分", text(detail, R.id.tvExchange));
        detail.findViewById(R.id.tvExchange).performClick();
        assertEquals("https://h5.shop.example/#/allMission?accountId=1",
                loadedUrl(startNext(detail, AllMissionActivity.class)));
    }

    @Test
    public void exchangeForAnItemSentByExpress() throws Exception {
        CommodityDetailActivity detail = open(1, "手工辣椒酱");
        detail.findViewById(R.id.tvExchange).performClick();
        ReceiveRewardActivity form = startNext(detail, ReceiveRewardActivity.class);
        assertEquals("确定兑换", text(form, R.id.btnGetGift));
        ReceiveRewardActivityTest.fill(form, "林小厨", "13800000001", "科技园1号");
        form.findViewById(R.id.btnGetGift).performClick();
        assertTrue(waitFor(form::isFinishing));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("WAIT_DELIVER", latestRecord().get("status").asText());
        assertEquals("科技园1号", latestRecord().get("addressDetail").asText());
        // The seeded 500 points minus the 200-point price leaves 300.
        assertEquals(300, server("walletMembers").get("1").get("point").asInt());
        // The item screen started the form for a result, and RESULT_OK makes the item screen
        // finish as well.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void exchangeForAnItemPickedUpInAStore() throws Exception {
        CommodityDetailActivity detail = open(2, "烘焙体验券");
        assertEquals("领取方式：门店自提", text(detail, R.id.tvCommodityDes));
        detail.findViewById(R.id.tvExchange).performClick();
        SelectStoreActivity select = startNext(detail, SelectStoreActivity.class);
        RecyclerView stores = (RecyclerView) select.findViewById(R.id.rvStore);
        // Measuring and laying out the list makes it create its row views; otherwise getChildAt(0)
        // would have no row to read.
        stores.measure(0, 0);
        stores.layout(0, 0, 1080, 2000);
        assertEquals("福田旗舰店", text(stores.getChildAt(0), R.id.tvStore));
        select.findViewById(R.id.tvExchange).performClick();
        assertTrue(waitFor(select::isFinishing));
        assertEquals("WAIT_TAKE", latestRecord().get("status").asText());
        assertEquals("福田旗舰店", latestRecord().get("storeName").asText());
        assertEquals(200, server("walletMembers").get("1").get("point").asInt());
    }

    @Test
    public void exchangeWithNoStoreListedSendsNothing() throws Exception {
        ((ArrayNode) server("walletStores")).removeAll();
        SelectStoreActivity select = Robolectric.buildActivity(SelectStoreActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectStoreActivity.class).putExtra("commodity", new CommodityDetailModel())).setup().get();
        // The loading dialog closing marks that the store request has finished.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        select.findViewById(R.id.tvExchange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest record is still the seeded one, 103, so nothing was recorded.
        assertEquals(103, latestRecord().get("exchangeId").asInt());
    }

    @Test
    public void theServerRefusesWhenThePointsRanOut() throws Exception {
        CommodityDetailActivity detail = open(2, "烘焙体验券");
        ((com.fasterxml.jackson.databind.node.ObjectNode) server("walletMembers").get("1")).put("point", 100);
        detail.findViewById(R.id.tvExchange).performClick();
        SelectStoreActivity select = startNext(detail, SelectStoreActivity.class);
        select.findViewById(R.id.tvExchange).performClick();
        assertTrue(waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(103, server("walletExchanges").get("1").get(0).get("exchangeId").asInt());
    }
}
