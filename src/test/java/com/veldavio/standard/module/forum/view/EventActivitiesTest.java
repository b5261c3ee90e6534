/*
 * Tests the events list and EventDetailActivity against the stub server. openEvent builds
 * MoreEventActivity, waits until the named event and both status labels are shown, clicks the
 * matching tile and returns the detail activity that startNext expects. The tests check the page
 * URL, a refresh driven by a local broadcast, the publish button, a WeChat share answered through
 * ShareAction.answerNextWith, and a plugin link that opens a user profile.
 */
package com.veldavio.standard.module.forum.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.umeng.socialize.ShareAction;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.me.view.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * F18, F14, F15, F16: the food events, an event's page refreshed by new entries, sharing it, and its
 * links to a user.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActivitiesTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** MoreEvent lists the events; tapping one opens its page. */
    private EventDetailActivity openEvent(String name) throws Exception {
        MoreEventActivity list = Robolectric.buildActivity(MoreEventActivity.class).setup().get();
        // Waiting for both status labels as well means the rows are bound before the grid is
        // searched.
        assertTrue(waitFor(() -> shows(list, name) && shows(list, "进行中") && shows(list, "已结束")));
        RecyclerView grid = list.findViewById(R.id.rvRecyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every tile showing the name is clicked, not just the first.
            if (shows(grid.getChildAt(i), name)) {
                grid.getChildAt(i).performClick();
            }
        }
        return TestSupport.startNext(list, EventDetailActivity.class);
    }

    @Test
    public void eventPageLoadsAndRefreshesWithANewCard() throws Exception {
        TestSupport.login();
        EventDetailActivity event = openEvent("晒晚餐赢好礼");
        WebView web = event.findViewById(R.id.webView);
        // The page URL carries the logged-in account 1 and event 1.
        assertEquals("https://h5.v2.foodapp.example/#/activityForCom?accountId=1&activityId=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(shows(event, "上传我的作品"));
        Intent card = new Intent("dinnerAction").putExtra("nickName", "爱做饭的小林").putExtra("avatar", "a.png")
                .putExtra("cardId", "7").putExtra("coverPicture", "c.png").putExtra("width", 1).putExtra("length", 1);
        // A global broadcast is ignored: after idling, no javascript call has reached the page.
        event.sendBroadcast(card);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        // Only the local broadcast refreshes the page, through reFreshPicturePage with the card as
        // JSON; cardId "7" is sent as a string but appears as the number 7.
        LocalBroadcastManager.getInstance(event).sendBroadcast(card);
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:reFreshPicturePage(")
                && shadowOf(web).getLastLoadedUrl().contains("\"cardId\":7")));
        event.findViewById(R.id.llPublish).performClick();
        Intent publish = shadowOf(event).getNextStartedActivity();
        assertEquals(AddDinnerCardActivity.class.getName(), publish.getComponent().getClassName());
        // Publishing from this event opens AddDinnerCardActivity with activityType PICTURE.
        assertEquals("PICTURE", publish.getStringExtra("activityType"));
    }

    @Test
    public void shareTheEventToWeChat() throws Exception {
        EventDetailActivity event = openEvent("家常菜征文");
        event.findViewById(R.id.ivOperatorTwo).performClick();
        // The answer is set before the WeChat tap, so the share completes with success.
        ShareAction.answerNextWith(ShareAction.Answer.SUCCESS);
        ShadowDialog.getLatestDialog().findViewById(R.id.llWeChat).performClick();
        assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void userLinkOfThePageOpensThatUsersProfile() throws Exception {
        TestSupport.login();
        EventDetailActivity event = openEvent("晒晚餐赢好礼");
        TestSupport.followLink(event, "plugin://personalCenter?id=3");
        Intent profile = shadowOf(event).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The link's id 3 becomes visterId, and isSelf is "no".
        assertEquals(3, profile.getIntExtra("visterId", 0));
        assertEquals("no", profile.getStringExtra("isSelf"));
    }
}
