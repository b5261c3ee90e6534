/*
 * Tests the balance top-up screen. Each case resets the wallet stub, caches a member card with a
 * balance of 123.45, opens the screen, and taps the second amount before choosing Alipay or
 * WeChat. The cached card keeps the balance in cents while the screen shows yuan, so 12345 and "¥
 * 123.45" are the same amount.
 */
package com.veldavio.standard.module.me.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.module.me.view.Wallet.server;
import static com.veldavio.standard.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.model.entity.VipCenterProfile;
import com.veldavio.standard.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeBalanceActivityTest {
    /**
     * Opened afresh in openTopUp before every test.
     */
    private ChargeBalanceActivity charge;

    /** The top-up screen as BalanceActivity opens it, with the card VipCenterActivity cached. */
    @Before
    public void openTopUp() throws Exception {
        Wallet.reset();
        ChannelUtils.getInstance().put("vipCenterProfile", server("walletMembers").get("1"));
        charge = Robolectric.buildActivity(ChargeBalanceActivity.class).setup().get();
        // Waits for the three top-up amounts to arrive before any test taps one.
        assertTrue(waitFor(() -> ((GridView) charge.findViewById(R.id.gridView)).getCount() == 3));
        assertEquals("¥ 123.45", text(charge, R.id.tvBalance));
    }

    /** Taps the second amount (200.00元, 10.00元 given) and then a way to pay. */
    private void pay(int way) {
        GridView grid = (GridView) charge.findViewById(R.id.gridView);
        // getView builds the cell for position 1 and clicks it. The click opens the pay-way dialog
        // that the next line reads.
        grid.getAdapter().getView(1, null, grid).performClick();
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
    }

    private int cachedBalance() {
        return ChannelUtils.getInstance().getObject("vipCenterProfile", VipCenterProfile.class).getBalance();
    }

    @Test
    public void amountsShowWhatIsGiven() throws Exception {
        GridView grid = (GridView) charge.findViewById(R.id.gridView);
        assertEquals("200.00元", text(grid.getAdapter().getView(1, null, grid), R.id.tvDepositAmount));
        assertEquals("赠送10.00元", text(grid.getAdapter().getView(1, null, grid), R.id.tvReturnAmount));
    }

    @Test
    public void alipayPaidRaisesTheBalanceByAmountAndGift() throws Exception {
        // The app checks that the package is installed before it pays. noAlipayNoWeChatNoOrder
        // shows the refusal when it is not.
        Wallet.install("com.eg.android.AlipayGphone");
        // Queues the answer the stub PayTask returns next. alipayUnpaidLeavesTheBalance queues
        // none and gets a failure.
        PayTask.answerNextWith("9000");
        pay(R.id.lyAlipay);
        assertTrue(waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
        // 123.45, plus the 200.00 amount and the 10.00 gift, gives 333.45, stored as 33345 cents.
        assertEquals("¥ 333.45", text(charge, R.id.tvBalance));
        assertEquals(33345, cachedBalance());
        assertEquals("ALI", server("walletOrders").get(0).get("payId").asText());
    }

    @Test
    public void alipayUnpaidLeavesTheBalance() throws Exception {
        Wallet.install("com.eg.android.AlipayGphone");
        pay(R.id.lyAlipay);
        assertTrue(waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("¥ 123.45", text(charge, R.id.tvBalance));
        assertEquals(12345, cachedBalance());
    }

    @Test
    public void noAlipayNoWeChatNoOrder() throws Exception {
        pay(R.id.lyAlipay);
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
        pay(R.id.lyWxPay);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Both refusals come before any order is placed, so the stub server records none.
        assertEquals(0, server("walletOrders").size());
    }

    @Test
    public void weChatOrderIsSentAndOnlyAPaidAnswerRaisesTheBalance() throws Exception {
        Wallet.install("com.tencent.mm");
        pay(R.id.lyWxPay);
        assertTrue(waitFor(() -> server("walletOrders").size() == 1));
        assertEquals("WX", server("walletOrders").get(0).get("payId").asText());
        // WeChat's answer, as the SDK hands it to the entry screen.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).get();
        PayResp unpaid = new PayResp();
        unpaid.errCode = -2;
        entry.onResp(unpaid);
        // An errCode of -2 must not touch the cached balance. Idling runs any posted work before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12345, cachedBalance());
        PayResp paid = new PayResp();
        paid.errCode = 0;
        entry.onResp(paid);
        // Only errCode 0 raises the shown balance, by the same 210.00 as in the Alipay case.
        assertTrue(waitFor(() -> "¥ 333.45".equals(text(charge, R.id.tvBalance))));
    }
}
