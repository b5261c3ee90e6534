/*
 * Covers the video search screen. Typing shows keyword suggestions, and the search action turns
 * the same list into a grid of video cards. History entries and hot keywords start searches, and
 * history can be deleted one entry at a time or all at once. Scrolling the grid to its end appends
 * the next page. Each test starts the test server, seeds the history with two keywords and waits
 * until the hot-search block is visible, which shows that the screen's start-up data has arrived.
 */
package com.veldavio.standard.module.search.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.index.view.VideoDetailActivity;
import com.veldavio.standard.util.SearchHistoryManager;
import com.veldavio.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchVideoActivityTest {
    private SearchVideoActivity activity;

    @Before
    public void open() throws Exception {
        TestSupport.startServer();
        // History is kept outside the activity, so it is cleared before each test. Adding in this
        // order gives a history whose oldest entry comes first in getHistory.
        SearchHistoryManager.clearHistory();
        SearchHistoryManager.addHistory("蛋挞");
        SearchHistoryManager.addHistory("面包");
        activity = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
        assertTrue(waitFor(() -> activity.findViewById(R.id.rlHotSearch).getVisibility() == View.VISIBLE));
    }

    private EditText input() {
        return (EditText) activity.findViewById(R.id.etSearch);
    }

    private IRecyclerView results() {
        return (IRecyclerView) activity.findViewById(R.id.rvData);
    }

    private View row(RecyclerView list, int position) {
        // Lets posted layout and binding work run first. Without it,
        // findViewHolderForAdapterPosition can return null for a row that was only just added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void suggestsAsYouTypeThenSearchesIntoAGrid() throws Exception {
        // With the box still empty, the search is refused with a toast.
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
        input().setText("汤");
        // Four suggestions plus the three extra rows the list keeps around its data, giving 7. The
        // first data row is at position 2, which the row reads below rely on.
        assertTrue(waitFor(() -> results().getAdapter().getItemCount() == 4 + 3));
        assertEquals("玉米排骨汤", text(row(results(), 2), R.id.tvKeyword));
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search results replace the suggestions in the same list. A read-count view in row 2
        // shows that the grid cards are now bound there.
        assertTrue(waitFor(() -> row(results(), 2).findViewById(R.id.tvReadNum) != null));
        View first = row(results(), 2);
        assertEquals("300", text(first, R.id.tvReadNum));
        // The searched keyword is appended to the end of the stored history.
        assertEquals(Arrays.asList("蛋挞", "面包", "汤"), SearchHistoryManager.getHistory());
        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(9, detail.getIntExtra("videoId", 0));
    }

    @Test
    public void reusesHistoryAndHotKeywordsAndDeletesOrClearsHistory() throws Exception {
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.rvHistory);
        // The history list shows the newest entry first, which is the reverse of getHistory's
        // order.
        assertEquals("面包", text(row(history, 0), R.id.tvHistory));
        assertEquals("蛋挞", text(row(history, 1), R.id.tvHistory));
        row(history, 1).findViewById(R.id.ivDeleteHistory).performClick();
        assertEquals(Arrays.asList("面包"), SearchHistoryManager.getHistory());
        assertEquals(1, history.getAdapter().getItemCount());
        TextView hot = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.llHotSearchContent))
                .getChildAt(0)).getChildAt(0);
        assertEquals("番茄", hot.getText().toString());
        hot.performClick();
        // Tapping a hot keyword searches for it, giving two results plus the three extra rows, and
        // appends it to the history.
        assertTrue(waitFor(() -> results().getAdapter().getItemCount() == 2 + 3));
        assertEquals(Arrays.asList("面包", "番茄"), SearchHistoryManager.getHistory());
        activity.findViewById(R.id.ivSearchBack).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlLastSearch).getVisibility());
        activity.findViewById(R.id.tvClearHistory).performClick();
        assertTrue(SearchHistoryManager.getHistory().isEmpty());
        // Clearing removes every entry and hides the whole last-search block.
        assertEquals(View.GONE, activity.findViewById(R.id.rlLastSearch).getVisibility());
    }

    /** Scrolling to the end of the grid brings the next page below the first, where the user is. */
    @Test
    public void theGridLoadsTheNextPageBelowWhereTheUserIs() throws Exception {
        ArrayNode videos = StubServer.data.withArray("vhVideos");
        // Twelve added videos are more than one page. The suggestions show 10, and the grid's next
        // page brings the other 2.
        for (int i = 0; i < 12; i++) {
            videos.addObject().put("videoId", 100 + i).put("name", "饺子" + i).put("categoryName", "面点")
                    .put("coverPicture", "").put("playTimes", i).put("createTime", "2020-01-01 00:00:00");
        }
        try {
            // The suggestions land first, so that the search's first page is the only one asked for.
            input().setText("饺子");
            assertTrue(waitFor(() -> results().getAdapter().getItemCount() == 10 + 3));
            input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(waitFor(() -> results().getLayoutManager() instanceof GridLayoutManager));
            GridLayoutManager grid = (GridLayoutManager) results().getLayoutManager();
            results().scrollBy(0, 100000);
            assertTrue(waitFor(() -> results().getAdapter().getItemCount() == 12 + 3));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The same layout manager instance, and a first visible position past the leading
            // rows, show that the grid was extended in place rather than replaced and scrolled
            // back to the top.
            assertSame(grid, results().getLayoutManager());
            assertTrue(grid.findFirstVisibleItemPosition() > 2);
        } finally {
            // StubServer.data lives on across tests, so the twelve added videos are removed from
            // the end even when an assertion fails.
            for (int i = 0; i < 12; i++) {
                videos.remove(videos.size() - 1);
            }
        }
    }
}
