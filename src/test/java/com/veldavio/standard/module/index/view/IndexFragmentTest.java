/*
 * Opens the main screen before every test and checks its first fragment, the home tab, against the
 * server. It covers categories, top videos, a paged list of the newest videos with pull-to-refresh
 * and load-more, banners, tiles and rows that start other screens, and the offline bar. The
 * helpers share the main activity and the home view. row scrolls and runs a frame before reading a
 * view holder, and next consumes the queued intent, so each tap gets exactly one read. Tests that
 * change the server's data put it back so later tests see the default set.
 */
package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.MainActivity;
import com.veldavio.standard.module.index.model.entity.VideoCategory;
import com.veldavio.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bingoogolapple.bgabanner.BGABanner;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {
    /**
     * Set again in openHome before every test, which also starts the server each time instead of
     * once per class.
     */
    private MainActivity main;
    private View home;

    /** The home tab of the main screen, once its data has come. */
    @Before
    public void openHome() throws Exception {
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab is the first fragment that the fragment manager holds.
        home = main.getSupportFragmentManager().getFragments().get(0).getView();
        // More than 3 items means at least one video beyond the 3 non-video items the list counts.
        // A top grid with children means its views have been laid out.
        assertTrue(waitFor(() -> newVideos().getAdapter().getItemCount() > 3 && topVideos().getChildCount() > 0));
    }

    private IRecyclerView newVideos() {
        return (IRecyclerView) home.findViewById(R.id.rvIndex);
    }

    private GridView topVideos() {
        return (GridView) home.findViewById(R.id.gvVideoTop);
    }

    /** A row of the newest videos, scrolled into view (0 and 1 are the refresh header and the header). */
    private View row(int position) {
        // The row may be off screen; scrolling and then running a frame makes the list bind it, so
        // the view holder is not null.
        newVideos().scrollToPosition(position);
        frame();
        return newVideos().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets the list lay itself out again, as it does on the next frame. */
    private void frame() {
        // Advances the main looper's clock by 100 ms and runs every task that falls due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private Intent next() {
        // Removes the intent it returns, so the next call yields the following screen started, or
        // null if none was.
        return shadowOf(main).getNextStartedActivity();
    }

    private String nextScreen() {
        return next().getComponent().getClassName();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCategoriesTopAndNewestVideosAndCachesThem() {
        GridView categories = (GridView) home.findViewById(R.id.gvCategory);
        // The default data has 3 categories.
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("家常菜", ((VideoCategory) categories.getAdapter().getItem(0)).getName());
        assertEquals("可乐鸡翅", text(topVideos().getChildAt(0), R.id.tvVideoName));
        assertEquals("好食值：40", text(topVideos().getChildAt(0), R.id.tvLikeNum));
        // 10 videos on the first page plus the 3 non-video items.
        assertEquals(10 + 3, newVideos().getAdapter().getItemCount());
        // Position 2 is the first video, just after the two headers.
        View first = row(2);
        assertEquals("红烧肉", text(first, R.id.tvVideoName));
        assertEquals("2026-11-28", text(first, R.id.tvTime));
        // The loaded home is also cached under index_cache, so the cache text contains a top
        // video's name.
        assertTrue(DataCache.getInstance().getString("index_cache", "").contains("可乐鸡翅"));
    }

    @Test
    public void pullingDownReloadsTheHome() throws Exception {
        // A fourth category is added to the server's data and removed once the refresh has shown
        // it.
        StubServer.data.withArray("vhCategories").addObject().put("categoryId", 4).put("name", "早餐");
        // setRefreshing(true) starts the same reload that a pull-down would.
        newVideos().setRefreshing(true);
        GridView categories = (GridView) home.findViewById(R.id.gvCategory);
        assertTrue(waitFor(() -> categories.getAdapter().getCount() == 4));
        StubServer.data.withArray("vhCategories").remove(3);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPagesUntilTheEnd() throws Exception {
        LoadMoreFooterView footer = (LoadMoreFooterView) newVideos().getLoadMoreFooterView();
        // Scrolling far past the end reaches the load-more footer, and the next page adds 2
        // videos, for 12 + 3.
        newVideos().scrollBy(0, 100000);
        assertTrue(waitFor(() -> newVideos().getAdapter().getItemCount() == 12 + 3));
        newVideos().scrollBy(0, 100000);
        // The following scroll finds no further page, so the footer reaches THE_END and the count
        // stays at 12 + 3.
        assertTrue(waitFor(() -> footer.getStatus() == LoadMoreFooterView.Status.THE_END));
        assertEquals(12 + 3, newVideos().getAdapter().getItemCount());
    }

    /** A refresh that brings no newest videos keeps those shown, and the next page goes after them. */
    @Test
    public void aRefreshWithoutNewestVideosKeepsThemForTheNextPage() throws Exception {
        // Removing vhVideos makes the refresh return no newest videos; the removed node is kept so
        // it can be restored.
        JsonNode videos = StubServer.data.remove("vhVideos");
        GridView categories = (GridView) home.findViewById(R.id.gvCategory);
        // The finally restores both arrays even when the wait fails, so other tests keep the
        // default data.
        try {
            StubServer.data.withArray("vhCategories").addObject().put("categoryId", 4).put("name", "早餐");
            newVideos().setRefreshing(true);
            assertTrue(waitFor(() -> categories.getAdapter().getCount() == 4));
        } finally {
            StubServer.data.set("vhVideos", videos);
            StubServer.data.withArray("vhCategories").remove(3);
        }
        // The 10 videos shown before the empty refresh are still there.
        assertEquals(10 + 3, newVideos().getAdapter().getItemCount());
        newVideos().scrollBy(0, 100000);
        // The next page is appended after them, giving 12 in all, while row 2 still holds the
        // first video.
        assertTrue(waitFor(() -> newVideos().getAdapter().getItemCount() == 12 + 3));
        assertEquals("红烧肉", text(row(2), R.id.tvVideoName));
    }

    @Test
    public void bannersOpenTheirVideoArticleOrPage() {
        BGABanner banner = (BGABanner) home.findViewById(R.id.bgaBanner);
        // The first banner opens the video with id 1.
        banner.getItemView(0).performClick();
        Intent video = next();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra("videoId", 0));
        // A tap opens what the banner shows.
        banner.setCurrentItem(1);
        banner.getItemView(1).performClick();
        Intent article = next();
        assertEquals("com.veldavio.standard.module.standard.view.ArticleDetailActivity", article.getComponent().getClassName());
        assertEquals(1, article.getIntExtra("articleId", 0));
        // The third banner opens an ad page, marked as opened from the home tab, with its page
        // address as h5Url.
        banner.setCurrentItem(2);
        banner.getItemView(2).performClick();
        Intent ad = next();
        assertEquals(AdvertisingActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getBooleanExtra("isFromIndex", false));
        assertEquals("https://h5.videohub.example/ad/1", ad.getStringExtra("h5Url"));
    }

    @Test
    public void topTilesAndNewestRowsOpenTheirVideo() {
        // Both are found first: a scene transition holds the screen's layout once it starts.
        View tileView = topVideos().getChildAt(1);
        // Row 3 is the second newest video, whose id is 2.
        View rowView = row(3);
        tileView.performClick();
        Intent tile = next();
        assertEquals(VideoDetailActivity.class.getName(), tile.getComponent().getClassName());
        assertEquals(1, tile.getIntExtra("videoId", 0));
        // Besides the video id, the tile passes a fromWhich of 5 and its slot in the grid, 1.
        assertEquals(5, tile.getIntExtra("fromWhich", 0));
        assertEquals(1, tile.getIntExtra("position", -1));
        rowView.performClick();
        Intent row = next();
        assertEquals(VideoDetailActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(2, row.getIntExtra("videoId", 0));
    }

    @Test
    public void categoryWeeklyTopAndSearchOpenTheirScreens() {
        GridView categories = (GridView) home.findViewById(R.id.gvCategory);
        // Child 1 is the second category, and the whole category object goes in as a Serializable
        // extra.
        categories.getChildAt(1).performClick();
        Intent category = next();
        assertEquals(VideoCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("烘焙", ((VideoCategory) category.getSerializableExtra(VideoCategoryActivity.categoryExtra)).getName());
        home.findViewById(R.id.llGoodFood).performClick();
        assertEquals(VideoTopActivity.class.getName(), nextScreen());
        home.findViewById(R.id.ivSearch).performClick();
        assertEquals(VideoSearchActivity.class.getName(), nextScreen());
    }

    @Test
    public void theOfflineBarOpensTheSystemSettings() {
        View bar = home.findViewById(R.id.llNetworkTips);
        // The bar stays hidden while a network is active.
        assertEquals(View.GONE, bar.getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The order matters: the network is removed first, then the connectivity broadcast is
        // sent, then idle lets the receiver run and show the bar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        // The bar opens the system settings by action rather than by naming a component.
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
    }
}
