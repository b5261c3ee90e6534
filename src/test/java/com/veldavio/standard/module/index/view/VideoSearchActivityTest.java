/*
 * Tests the video search screen against the stub server as account 23. start() only starts the
 * server and caches the profile. open() builds the activity on demand, so a test can seed search
 * history before onCreate reads it. search() types a keyword and fires the keyboard's search
 * action. Results come back in a list with three rows that are not videos, and the history and
 * hot-search panels hold chips found through chip().
 */
package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.util.SearchHistory;
import com.veldavio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Collect runs logged in (a cached profile); the login dialog is the login area's. */
@RunWith(RobolectricTestRunner.class)
public class VideoSearchActivityTest {
    private VideoSearchActivity activity;
    /**
     * Kept so close() can destroy the activity a test opened.
     */
    private ActivityController<VideoSearchActivity> controller;

    /** Its list receiver would outlive the test otherwise. */
    @After
    public void close() {
        controller.destroy();
    }

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        UserProfile profile = new UserProfile();
        profile.setAccountId(23);
        DataCache.getInstance().put("userProfile", profile);
    }

    private VideoSearchActivity open() throws Exception {
        controller = Robolectric.buildActivity(VideoSearchActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    private void search(String keyword) {
        EditText input = (EditText) activity.findViewById(R.id.mallTitleSearch);
        input.setText(keyword);
        // Firing the search action on the field is what a keyboard search key would do.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private IRecyclerView results() {
        return (IRecyclerView) activity.findViewById(R.id.recycleView);
    }

    /** The first chip of a chip panel. */
    private TextView chip(int panel) {
        // Assumes each panel holds a group whose first child is the chip.
        return (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(panel)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void searchesByKeywordAndCollectsAResult() throws Exception {
        open();
        // An empty keyword only shows a toast.
        search("");
        assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
        // The keyword is sent whole: no video holds "番茄&鸡蛋", though two hold "番茄".
        search("番茄&鸡蛋");
        // Waits for either the empty view or any result, then requires only the three fixed rows,
        // meaning zero videos.
        assertTrue(waitFor(() -> activity.findViewById(R.id.lyNoCommodity).getVisibility() == View.VISIBLE
                || results().getAdapter().getItemCount() > 3));
        assertEquals(3, results().getAdapter().getItemCount());
        search("番茄");
        assertTrue(waitFor(() -> results().getAdapter().getItemCount() == 2 + 3));
        // A completed search stores its keyword in the history.
        assertTrue(SearchHistory.getSearchHistory().contains("番茄"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = results().findViewHolderForAdapterPosition(2).itemView;
        assertEquals("番茄炒蛋", ((TextView) first.findViewById(R.id.tvVideoName)).getText().toString());
        int collects = VideoCategoryActivityTest.video(2).get("collectNum").asInt();
        // A reply that is no JSON fails the request as a network failure would.
        StubServer.nextReplies.put("api.videohub.example/v1/video/collect", "<html>502 Bad Gateway</html>");
        first.findViewById(R.id.tvCollect).performClick();
        assertTrue(waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        first.findViewById(R.id.tvCollect).performClick();
        assertTrue(waitFor(() -> "成功收藏".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(collects + 1, VideoCategoryActivityTest.video(2).get("collectNum").asInt());
        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Opening from search passes origin 8, where the category list passes 6.
        assertEquals(8, detail.getIntExtra("fromWhich", 0));
        assertEquals(2, detail.getIntExtra("videoId", 0));
    }

    @Test
    public void searchesAgainFromHistoryAndHotLabelsAndClearsHistory() throws Exception {
        // History is cleared and seeded before open(), so the panel shows exactly these entries.
        SearchHistory.clearSearchHistory();
        SearchHistory.addSearchHistory("蛋挞");
        SearchHistory.addSearchHistory("汤");
        open();
        // The most recent entry is the first chip, even though the stored list keeps the oldest
        // first.
        assertEquals("汤", chip(R.id.llLastSearchContent).getText().toString());
        assertTrue(waitFor(() -> activity.findViewById(R.id.rlHotSearch).getVisibility() == View.VISIBLE));
        TextView hot = chip(R.id.llHotSearchContent);
        assertEquals("红烧肉", hot.getText().toString());
        hot.performClick();
        // Tapping a hot label searches for it: one video plus the three fixed rows.
        assertTrue(waitFor(() -> results().getAdapter().getItemCount() == 1 + 3));
        // The hot label is appended to the end of the history.
        assertEquals(Arrays.asList("蛋挞", "汤", "红烧肉"), SearchHistory.getSearchHistory());
        activity.findViewById(R.id.tvClearSearch).performClick();
        assertTrue(SearchHistory.getSearchHistory().isEmpty());
        // Clearing empties the history and hides its panel.
        assertEquals(View.GONE, activity.findViewById(R.id.rlLastSearch).getVisibility());
    }
}
