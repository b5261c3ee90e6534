/*
 * Checks the exchange record list. Each row shows what was exchanged, how it is delivered and its
 * state. A full first page fetches a second page at the bottom, and a store pickup that is waiting
 * can be confirmed into the exchanged state. Tapping a row opens a dialog with its tracking or
 * coupon number. The setup opens the screen on freshly reset wallet data and waits until member
 * 1's three records are in the adapter. The row helper then lays the list out so that the asserted
 * rows exist as views.
 */
package com.veldavio.standard.module.me.view.integral;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.module.me.view.Wallet.server;
import static com.veldavio.standard.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.view.Wallet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRecordActivityTest {
    private ExchangeRecordActivity records;
    private IRecyclerView list;

    @Before
    public void openRecords() throws Exception {
        Wallet.reset();
        records = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
        list = (IRecyclerView) records.findViewById(R.id.rvMyPrize);
        // Waiting here means every test starts with the first page already bound. The count of 3
        // is member 1's records in the reset data, without the two leading rows that row skips.
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 3));
    }

    /** The nth record's row, laid out; two rows (refresh header, headers) come before the data. */
    private View row(int n) {
        // Without an explicit measure and layout, the layout manager has placed no children, so
        // findViewByPosition would return null. The 5000-pixel height keeps every row of a page on
        // screen at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getLayoutManager().findViewByPosition(n + 2);
    }

    @Test
    public void listsTheRecordsWithTheirWayAndState() throws Exception {
        assertEquals("烘焙体验券(福田旗舰店)", text(row(0), R.id.tvCoupon));
        assertEquals("自提", text(row(0), R.id.tvType));
        assertEquals("到店领取", text(row(0), R.id.tvState));
        assertEquals("-200", text(row(1), R.id.tvConsumeIntegral));
        assertEquals("已发货", text(row(1), R.id.tvState));
        assertEquals("优惠券(满100减10)", text(row(2), R.id.tvCoupon));
    }

    @Test
    public void theNextPageLoadsAtTheBottomOfAFullPage() throws Exception {
        ArrayNode mine = (ArrayNode) server("walletExchanges").get("1");
        for (int i = 0; i < 9; i++) {
            // Nine copies of the third record, each with its own exchangeId, raise member 1's
            // records from 3 to 12, which is more than one page.
            mine.add(((ObjectNode) mine.get(2)).deepCopy().put("exchangeId", 200 + i));
        }
        // The activity is rebuilt so that it reads the enlarged list. Its first page then holds 10
        // records, and the next page brings the remaining 2, giving 10 + 2 = 12.
        records = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
        list = (IRecyclerView) records.findViewById(R.id.rvMyPrize);
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 10));
        // Lays the list out with the tenth record in place, as it would be when the user reaches
        // the bottom, before the next page is asked for.
        row(9);
        records.onLoadMore();
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 12));
    }

    @Test
    public void confirmingAStorePickupMarksItExchanged() throws Exception {
        row(0).findViewById(R.id.tvState).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        assertTrue(waitFor(() -> "已兑换".equals(text(row(0), R.id.tvState))));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("EXCHANGED", server("walletExchanges").get("1").get(0).get("status").asText());
    }

    @Test
    public void onlyAWaitingPickupCanBeConfirmed() throws Exception {
        row(1).findViewById(R.id.tvState).performClick();
        // The second record is already shipped, so tapping its state leaves no confirmation dialog
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRecordShowsItsTrackingOrCouponNumber() throws Exception {
        row(1).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("快递单号", text(dialog, R.id.tvTitle));
        assertEquals("SF0987654321", text(dialog, R.id.tvTrackingNumber));
        row(2).performClick();
        assertEquals("优惠券券号", text(dialog, R.id.tvTitle));
        assertEquals("C101", text(dialog, R.id.tvTrackingNumber));
    }
}
