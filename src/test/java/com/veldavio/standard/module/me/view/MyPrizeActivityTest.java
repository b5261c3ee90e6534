/*
 * Opens the prizes screen on fresh Wallet stub data and claims prizes through the routes the
 * screen offers. A claimed prize shows its tracking number, and an unclaimed one can be taken at a
 * store page or by express with an address. Every test's setup waits for the three stub prizes to
 * load. row lays the list out at a fixed size so that its rows exist, and received reads the
 * claimed flag back from the stub server's state.
 */
package com.veldavio.standard.module.me.view;

import static com.veldavio.standard.TestSupport.followLink;
import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.module.me.view.Wallet.loadedUrl;
import static com.veldavio.standard.module.me.view.Wallet.server;
import static com.veldavio.standard.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.standard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPrizeActivityTest {
    /**
     * Built again before each test, so no test sees another test's claims.
     */
    private MyPrizeActivity prizes;
    private IRecyclerView list;

    @Before
    public void openMyPrizes() throws Exception {
        // Wallet state is reset first, so each test starts with the same three prizes and their
        // claimed flags.
        Wallet.reset();
        prizes = Robolectric.buildActivity(MyPrizeActivity.class).setup().get();
        list = (IRecyclerView) prizes.findViewById(R.id.iRecyclerView);
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 3));
    }

    /** The nth prize's row, laid out; two rows (refresh header, headers) come before the data. */
    private View row(int n) {
        // Robolectric does not lay out views on its own, so the list is measured and laid out at
        // 1080×5000. Otherwise findViewByPosition could return null for rows that were never laid
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getLayoutManager().findViewByPosition(n + 2);
    }

    /**
     * Scans the stub server's stored prizes under key "1" for the reward id. Fails the test if
     * none matches, so a wrong id cannot read as unclaimed.
     */
    private boolean received(int rewardId) {
        for (com.fasterxml.jackson.databind.JsonNode prize : server("walletPrizes").get("1")) {
            if (prize.get("rewardId").asInt() == rewardId) {
                return prize.get("receivedStatus").asBoolean();
            }
        }
        throw new AssertionError("no prize " + rewardId);
    }

    @Test
    public void listsThePrizesAndMarksAClaimedOne() throws Exception {
        assertEquals("领取", text(row(0), R.id.tvGetPrize));
        assertEquals("不粘锅", text(row(0), R.id.tvPrize));
        // The third stub prize is already claimed when the list loads.
        assertEquals("已领取", text(row(2), R.id.tvGetPrize));
        Intent claimed = new Intent("refreshRewardAction");
        claimed.putExtra("rewardId", 11);
        // The broadcast carries only the reward id. Reward 11 is the first row, so that row
        // switches to claimed without a reload.
        prizes.sendBroadcast(claimed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已领取", text(row(0), R.id.tvGetPrize));
    }

    @Test
    public void aClaimedPrizeShowsItsTrackingNumber() throws Exception {
        row(2).findViewById(R.id.ivPrize).performClick();
        // The claimed third prize's image opens a dialog whose window shows the prize's tracking
        // number.
        assertEquals("SF1234567890", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTrackingNumber));
    }

    @Test
    public void claimAtAStoreAfterThePageHasLoaded() throws Exception {
        row(0).findViewById(R.id.ivPrize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPickAtStore).performClick();
        PhysicalStoreActivity store = startNext(prizes, PhysicalStoreActivity.class);
        String url = "https://h5.app.example/#/store?rewardId=11&rewardStatus=false&accountId=1";
        // The store page loads a URL built from the prize's id, its claimed flag and the account
        // id.
        assertEquals(url, loadedUrl(store));
        WebView webView = (WebView) store.findViewById(R.id.webView);
        // The shadow WebView loads nothing, so the test calls onPageFinished itself to reach the
        // page-loaded state.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // The claim button becomes visible only after the page has finished loading.
        assertEquals(View.VISIBLE, store.findViewById(R.id.tvReceiveReward).getVisibility());
        store.findViewById(R.id.tvReceiveReward).performClick();
        assertTrue(waitFor(store::isFinishing));
        assertEquals("领取奖励成功", ShadowToast.getTextOfLatestToast());
        // Both the stored flag and the list row are checked, so the server change and the screen
        // refresh are each covered.
        assertTrue(received(11));
        assertEquals("已领取", text(row(0), R.id.tvGetPrize));
    }

    @Test
    public void aStoresAddressLinkOpensItOnTheMap() throws Exception {
        row(0).findViewById(R.id.ivPrize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPickAtStore).performClick();
        PhysicalStoreActivity store = startNext(prizes, PhysicalStoreActivity.class);
        WebView webView = (WebView) store.findViewById(R.id.webView);
        // The page's link: latitude runs from the first "=" to "longitude", longitude from the last "=".
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "plugin://addressDetail?latitude=22.543099longitude=114.057868"));
        StoreMapActivity map = startNext(store, StoreMapActivity.class);
        assertEquals(22.543099, map.getIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(114.057868, map.getIntent().getDoubleExtra("longitude", 0), 1e-9);
        // The same link with the values apart.
        followLink(store, "plugin://addressDetail?latitude=22.543099&longitude=114.057868");
        assertEquals(22.543099, startNext(store, StoreMapActivity.class).getIntent().getDoubleExtra("latitude", 0), 1e-9);
        shadowOf(Looper.getMainLooper()).idle();
        // The map opened by the first link is checked only after the looper is drained.
        assertEquals("店铺地址", text(map, R.id.tvTitle));
    }

    @Test
    public void claimByExpressWithAnAddress() throws Exception {
        row(1).findViewById(R.id.ivPrize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlPay).performClick();
        ReceiveRewardActivity form = startNext(prizes, ReceiveRewardActivity.class);
        // The fill helper takes a name, a phone and a street, and the form is submitted with them.
        ReceiveRewardActivityTest.fill(form, "林小厨", "13800000001", "科技园1号");
        form.findViewById(R.id.btnGetGift).performClick();
        assertTrue(waitFor(form::isFinishing));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // Reward 12 is the second row's prize, so the express claim marks that prize claimed on
        // the server.
        assertTrue(received(12));
        // The stored address includes a district, checked here even though fill is given only a
        // name, a phone and a street.
        assertEquals("罗湖区", server("walletAddresses").get("1").get("district").asText());
    }
}
