/*
 * Drives the post search screen, which opens before each test with two history entries seeded and
 * its hot keywords and history loaded. The tests cover an empty search, suggestions while typing,
 * a result page and opening a post, a hot keyword search, trimming and clearing the history, and a
 * suggestion reply that arrives after its search has already run. open clears and reseeds
 * SearchHistoryManager so every test starts from the same two entries.
 */
package com.veldavio.standard.module.forum.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.forum.model.entity.ForumPost;
import com.veldavio.standard.module.index.view.PostDetailActivity;
import com.veldavio.standard.util.SearchHistoryManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * F22, F23: post search with suggestions and results; hot keywords and the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPostActivityTest {
    /**
     * Both fields are set again in open before every test.
     */
    private SearchPostActivity activity;
    private EditText input;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void open() throws Exception {
        SearchHistoryManager.clearHistory();
        SearchHistoryManager.addHistory("豆腐");
        SearchHistoryManager.addHistory("排骨");
        activity = Robolectric.buildActivity(SearchPostActivity.class).setup().get();
        input = activity.findViewById(R.id.etSearch);
        // Waits for a hot keyword and a history entry to appear, so the screen's first data has
        // arrived before any test runs.
        assertTrue(waitFor(() -> shows(activity, "吐司") && shows(activity, "排骨")));
    }

    @Test
    public void suggestionsAsYouTypeThenResultsAndAPost() throws Exception {
        // The box is still empty, so the search is refused with a toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());

        input.setText("吐");
        assertTrue(waitFor(() -> shows(activity, "全麦吐司")));
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.rvData);
        // Waits for text that only the result rows show, which means the results have loaded.
        assertTrue(waitFor(() -> shows(activity, "80")));
        // A search adds its keyword to the history.
        assertTrue(SearchHistoryManager.getHistory().contains("吐"));
        results.getChildAt(2).performClick();
        assertEquals(PostDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hotKeywordSearchesAndHistoryCanBeTrimmedOrCleared() throws Exception {
        View hot = null;
        // Hot keywords are found among the touchable views by their tag, which holds the keyword;
        // if no tag matches, hot stays null.
        for (View view : activity.findViewById(R.id.llHotSearchContent).getTouchables()) {
            if ("排骨汤".equals(view.getTag())) {
                hot = view;
            }
        }
        hot.performClick();
        assertTrue(waitFor(() -> shows(activity, "冬日萝卜排骨汤")));
        assertTrue(SearchHistoryManager.getHistory().contains("排骨汤"));

        // Back leaves the results and returns to the history view.
        activity.onBackPressed();
        RecyclerView history = activity.findViewById(R.id.rvHistory);
        // The history now has three rows: the two seeded entries and the hot keyword just
        // searched.
        assertTrue(waitFor(() -> history.getChildCount() == 3));
        history.getChildAt(0).findViewById(R.id.ivDeleteHistory).performClick();
        // Deleting row 0 removed the hot keyword and left the two seeded entries, so the newest
        // entry is shown first.
        assertEquals(Arrays.asList("豆腐", "排骨"), SearchHistoryManager.getHistory());
        activity.findViewById(R.id.tvClearHistory).performClick();
        assertTrue(SearchHistoryManager.getHistory().isEmpty());
        // With the history empty, the recent-search section is hidden.
        assertFalse(activity.findViewById(R.id.rlLastSearch).isShown());
    }

    @Test
    public void aSuggestionAnsweredAfterTheSearchIsNotShown() throws Exception {
        IRecyclerView results = activity.findViewById(R.id.rvData);
        // Two keywords are typed back to back, so the suggestion request for the first may still
        // be pending when the search runs.
        input.setText("番");
        input.setText("吐");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs main looper tasks one at a time until the results switch the list to a grid, for at
        // most 10 seconds, sleeping while idle to let network replies arrive. Stepping one task at
        // a time catches the first list shown, before any late reply can change it.
        for (long end = System.currentTimeMillis() + 10000; !(results.getLayoutManager() instanceof GridLayoutManager)
                && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Every result must contain the searched keyword, so no late suggestion for the earlier
        // keyword has replaced them.
        for (Object post : ((BaseRecyclerAdapter<?>) results.getIAdapter()).getData()) {
            assertTrue(((ForumPost) post).getName().contains("吐"));
        }
        assertTrue(waitFor(() -> shows(activity, "80")));
    }
}
