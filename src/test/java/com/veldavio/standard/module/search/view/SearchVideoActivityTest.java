package com.veldavio.standard.module.search.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.index.view.VideoDetailActivity;
import com.veldavio.standard.util.SearchHistoryManager;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void suggestsAsYouTypeThenSearchesIntoAGrid() throws Exception {
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
        input().setText("汤");
        assertTrue(waitFor(() -> results().getAdapter().getItemCount() == 4 + 3));
        assertEquals("玉米排骨汤", text(row(results(), 2), R.id.tvKeyword));
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> row(results(), 2).findViewById(R.id.tvReadNum) != null));
        View first = row(results(), 2);
        assertEquals("300", text(first, R.id.tvReadNum));
        assertEquals(Arrays.asList("蛋挞", "面包", "汤"), SearchHistoryManager.getHistory());
        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(9, detail.getIntExtra("videoId", 0));
    }

    @Test
    public void reusesHistoryAndHotKeywordsAndDeletesOrClearsHistory() throws Exception {
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.rvHistory);
        assertEquals("面包", text(row(history, 0), R.id.tvHistory));
        assertEquals("蛋挞", text(row(history, 1), R.id.tvHistory));
        row(history, 1).findViewById(R.id.ivDeleteHistory).performClick();
        assertEquals(Arrays.asList("面包"), SearchHistoryManager.getHistory());
        assertEquals(1, history.getAdapter().getItemCount());
        TextView hot = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.llHotSearchContent))
                .getChildAt(0)).getChildAt(0);
        assertEquals("番茄", hot.getText().toString());
        hot.performClick();
        assertTrue(waitFor(() -> results().getAdapter().getItemCount() == 2 + 3));
        assertEquals(Arrays.asList("面包", "番茄"), SearchHistoryManager.getHistory());
        activity.findViewById(R.id.ivSearchBack).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlLastSearch).getVisibility());
        activity.findViewById(R.id.tvClearHistory).performClick();
        assertTrue(SearchHistoryManager.getHistory().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.rlLastSearch).getVisibility());
    }
}
