/*
 * Opens the video picker with no video preselected and drives its search box. Typing filters the
 * list fetched from the server. A tapped row is returned with RESULT_OK under selectVideo. A reply
 * for an earlier keyword must not overwrite the later keyword's results. The second test steps the
 * main looper by hand so it sees the list at its first change.
 */
package com.veldavio.standard.module.forum.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.forum.model.entity.DinnerVideo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * F5: pick the recipe video a dinner card links to.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectMenuActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void searchAsYouTypeThenConfirmTheTappedVideo() throws Exception {
        SelectMenuActivity activity = Robolectric.buildActivity(SelectMenuActivity.class,
                new Intent().putExtra("selectVideo", (DinnerVideo) null)).setup().get();
        assertTrue(waitFor(() -> shows(activity, "红烧排骨")));
        ((EditText) activity.findViewById(R.id.etVideo)).setText("蛋");
        // Filtering replaces the whole list, so the video that does not match disappears.
        assertTrue(waitFor(() -> shows(activity, "蛋炒饭") && !shows(activity, "红烧排骨")));
        RecyclerView list = activity.findViewById(R.id.rvList);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) ((com.veldavio.common.irecyclerview.IRecyclerView) list).getIAdapter();
        // getIAdapter holds only the data rows, and two videos match the keyword.
        assertEquals(2, adapter.getItemCount());
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The confirm button returns the row that was tapped.
        activity.findViewById(R.id.tvOperator).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DinnerVideo chosen = (DinnerVideo) shadowOf(activity).getResultIntent().getSerializableExtra("selectVideo");
        assertEquals("蛋炒饭", chosen.getName());
        // While matches exist, the empty-results text stays hidden.
        assertFalse(shows(activity, "暂无搜索结果"));
    }

    @Test
    public void anAnswerForAnEarlierKeywordIsNotShown() throws Exception {
        SelectMenuActivity activity = Robolectric.buildActivity(SelectMenuActivity.class,
                new Intent().putExtra("selectVideo", (DinnerVideo) null)).setup().get();
        assertTrue(waitFor(() -> shows(activity, "红烧排骨")));
        RecyclerView list = activity.findViewById(R.id.rvList);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) ((com.veldavio.common.irecyclerview.IRecyclerView) list).getIAdapter();
        // Size of the unfiltered list; the loop below waits for it to change.
        int all = adapter.getItemCount();
        ((EditText) activity.findViewById(R.id.etVideo)).setText("红");
        ((EditText) activity.findViewById(R.id.etVideo)).setText("蛋");
        // Steps main looper tasks one at a time, sleeping while idle, until the count changes or
        // 10 seconds pass, so the first filtered list shown is the one checked.
        for (long end = System.currentTimeMillis() + 10000; adapter.getItemCount() == all && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Every row must match the later keyword; a row matching only the earlier one would mean
        // its late reply had been shown.
        for (Object video : adapter.getDatas()) {
            assertTrue(((DinnerVideo) video).getName().contains("蛋"));
        }
        assertTrue(waitFor(() -> shows(activity, "蛋炒饭") && !shows(activity, "红烧排骨")));
    }
}
