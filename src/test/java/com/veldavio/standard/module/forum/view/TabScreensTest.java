/*
 * Opens the two tabbed forum screens and checks that each tab fills from the server.
 * DynamicActivity lists the signed-in user's collected and published posts, so it needs a login.
 * RecommendActivity opens without one. Moving the ViewPager to page 1 brings the second tab's list
 * into view.
 */
package com.veldavio.standard.module.forum.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.shows;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * F1, F2: the forum's tab screens, each tab a list from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void dynamicShowsMyCollectedAndMyPublishedPosts() throws Exception {
        // The login comes first because both tabs list the signed-in user's own posts.
        TestSupport.login();
        DynamicActivity activity = Robolectric.buildActivity(DynamicActivity.class).setup().get();
        assertTrue(waitFor(() -> shows(activity, "十分钟番茄炒蛋") && shows(activity, "全麦吐司")));
        ((ViewPager) activity.findViewById(R.id.vpOrder)).setCurrentItem(1, false);
        assertTrue(waitFor(() -> shows(activity, "冬日萝卜排骨汤")));
    }

    @Test
    public void recommendShowsHotVideosThenHotPosts() throws Exception {
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        assertTrue(waitFor(() -> shows(activity, "红烧排骨") && shows(activity, "本周热门推荐")));
        ((ViewPager) activity.findViewById(R.id.vpOrder)).setCurrentItem(1, false);
        // Page 1 shows hot posts, each with its read count.
        assertTrue(waitFor(() -> shows(activity, "冬日萝卜排骨汤") && shows(activity, "300阅读")));
    }
}
