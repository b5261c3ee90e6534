/*
 * Robolectric tests of the articles tab on the main screen, run against the stub server. Each test
 * opens a new MainActivity, clicks the tab's tile and waits for titles from the stub's articles
 * and categories to appear. Tests that change StubServer.data, to force a refresh or a failure,
 * restore it in finally, because later tests read the same data. Paging is driven with
 * Screens.scrollToEnd and checked through the adapter's count and the load-more footer's status.
 * Screens opened by a click are fetched with startNext.
 */
package com.veldavio.standard.module.standard.view;

import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.module.standard.view.Screens.scrollToEnd;
import static com.veldavio.standard.TestSupport.shows;
import static com.veldavio.standard.TestSupport.text;
import static com.veldavio.standard.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.MainActivity;
import com.veldavio.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandardFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** A new main screen on the articles tab. */
    private MainActivity openTab() {
        // setup() runs the activity through resume, so the tab tile exists to be clicked. The
        // tab's content then loads asynchronously, which is why every caller waits for text.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabStandard).performClick();
        return main;
    }

    @Test
    public void tabShowsCategoriesAndNewestArticlesAndRefreshReloadsThem() throws Exception {
        View tab = openTab().getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(tab, "文章1") && shows(tab, "食品标准") && shows(tab, "国家标准解读")));
        // 文章11 must not be on the first page; it only comes with the next one.
        assertFalse(shows(tab, "文章11"));
        ((ObjectNode) StubServer.data.withArray("articles").get(0)).put("title", "文章1（修订）");
        try {
            ((IRecyclerView) tab.findViewById(R.id.recycleView)).setRefreshing(true);
            assertTrue(waitFor(() -> shows(tab, "文章1（修订）")));
        } finally {
            ((ObjectNode) StubServer.data.withArray("articles").get(0)).put("title", "文章1");
        }
    }

    @Test
    public void homeFallsBackToTheLastCopyWhenTheServerFails() throws Exception {
        View first = openTab().getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(first, "文章1")));
        // The first opening has already loaded the articles. With articles removed from the stub,
        // a second tab must still show 文章1 and 营养健康 from its last copy. remove returns the node so
        // the finally can put it back.
        JsonNode articles = StubServer.data.remove("articles");
        try {
            View tab = openTab().getWindow().getDecorView();
            assertTrue(waitFor(() -> shows(tab, "文章1") && shows(tab, "营养健康")));
        } finally {
            StubServer.data.set("articles", articles);
        }
    }

    @Test
    public void loadMoreAppendsTheNextPageThenShowsTheEnd() throws Exception {
        View tab = openTab().getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(tab, "文章1")));
        IRecyclerView list = (IRecyclerView) tab.findViewById(R.id.recycleView);
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        scrollToEnd(list);
        // One scroll to the end must bring the adapter to 12 items. A second scroll finds no
        // further page, so the footer turns to THE_END and the count stays 12.
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 12));
        scrollToEnd(list);
        assertTrue(waitFor(() -> footer.getStatus() == LoadMoreFooterView.Status.THE_END));
        assertEquals(12, list.getIAdapter().getItemCount());
    }

    @Test
    public void bannerOpensItsArticle() throws Exception {
        MainActivity main = openTab();
        assertTrue(waitFor(() -> shows(main.getWindow().getDecorView(), "文章1")));
        // The home tab, added first, has a banner of the same id.
        BGABanner banner = (BGABanner) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StandardFragment).findFirst().get().getView().findViewById(R.id.bgaBanner);
        // Waits until both banner images are bound and have click listeners; a click before then
        // would have no effect.
        assertTrue(waitFor(() -> banner.getItemCount() == 2 && banner.getItemImageView(0).hasOnClickListeners()));
        banner.getItemImageView(0).performClick();
        // startNext fetches the activity the click started; banner item 0 must open article 1.
        ArticleDetailActivity detail = startNext(main, ArticleDetailActivity.class);
        assertEquals(1, detail.getIntent().getIntExtra("articleId", 0));
    }

    @Test
    public void articleRowOpensItsDetail() throws Exception {
        MainActivity main = openTab();
        View tab = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(tab, "文章1")));
        ((View) withText(tab, "文章1").get(0).getParent().getParent()).performClick();
        ArticleDetailActivity detail = startNext(main, ArticleDetailActivity.class);
        assertEquals(1, detail.getIntent().getIntExtra("articleId", 0));
        // The detail gets the article id and the row's list position, 0 for the first row, and
        // then shows its comment count.
        assertEquals(0, detail.getIntent().getIntExtra("position", -1));
        assertTrue(waitFor(() -> "评论（11）".equals(((TextView) detail.findViewById(R.id.tvCommentNum)).getText().toString())));
    }

    @Test
    public void categoryTileOpensItsArticlesWhichPageToTheEnd() throws Exception {
        MainActivity main = openTab();
        View tab = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(tab, "食品标准")));
        ((View) withText(tab, "食品标准").get(0).getParent().getParent()).performClick();
        ArticleCategoryActivity category = startNext(main, ArticleCategoryActivity.class);
        View screen = category.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(screen, "食品标准") && shows(screen, "文章1")));
        IRecyclerView list = (IRecyclerView) category.findViewById(R.id.recycleView);
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        scrollToEnd(list);
        // In the category screen, one more page brings 11 items, and the next scroll reaches the
        // end.
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 11));
        scrollToEnd(list);
        assertTrue(waitFor(() -> footer.getStatus() == LoadMoreFooterView.Status.THE_END));
    }

    @Test
    public void aRefreshWithoutArticlesKeepsTheListThatMorePagesJoin() throws Exception {
        View tab = openTab().getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(tab, "文章1")));
        IRecyclerView list = (IRecyclerView) tab.findViewById(R.id.recycleView);
        JsonNode articles = StubServer.data.get("articles");
        ObjectNode category = (ObjectNode) StubServer.data.withArray("articleCategories").get(0);
        try {
            // An empty articles array makes the refresh return no articles. The changed category
            // name still proves the refresh ran.
            StubServer.data.putArray("articles");
            category.put("name", "食品标准（新）");
            list.setRefreshing(true);
            assertTrue(waitFor(() -> shows(tab, "食品标准（新）")));
        } finally {
            StubServer.data.set("articles", articles);
            category.put("name", "食品标准");
        }
        scrollToEnd(list);
        // With the articles back, paging must extend the list kept across the empty refresh to 12
        // items, not start again from the empty result.
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 12));
    }

    @Test
    public void aRecreatedTabViewCountsAReadOnce() throws Exception {
        MainActivity main = openTab();
        View tab = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> shows(tab, "文章1")));
        FragmentManager fragments = main.getSupportFragmentManager();
        StandardFragment fragment = (StandardFragment) fragments.getFragments().stream()
                .filter(f -> f instanceof StandardFragment).findFirst().get();
        // Detaching and then attaching the fragment destroys and rebuilds its view while the
        // fragment itself stays.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        assertTrue(waitFor(() -> shows(tab, "文章1")));
        View row = (View) withText(tab, "文章1").get(0).getParent().getParent();
        // Reads the count before the click. After returning and idling the looper, it must have
        // grown by exactly one, for example from 5 to 6, even though the view was rebuilt.
        int reads = Integer.parseInt(text(row, R.id.tvReadNum));
        row.performClick();
        startNext(main, ArticleDetailActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        View after = (View) withText(tab, "文章1").get(0).getParent().getParent();
        assertEquals(String.valueOf(reads + 1), text(after, R.id.tvReadNum));
    }
}
