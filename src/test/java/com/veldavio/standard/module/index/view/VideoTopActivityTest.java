/*
 * Drives the weekly top video screen against the stub server, with a profile cached so that
 * collecting counts as logged in. The test waits for the first page and dismisses the tips dialog.
 * It then collects the first video through one failed and one successful request, opens its detail
 * screen, and scrolls twice to load the next page and reach the end.
 */
package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Collect runs logged in (a cached profile); the login dialog is the login area's. */
@RunWith(RobolectricTestRunner.class)
public class VideoTopActivityTest {
    @Test
    public void listsTheWeeklyTopWithTipsPagesAndCollect() throws Exception {
        TestSupport.startServer();
        UserProfile profile = new UserProfile();
        profile.setAccountId(22);
        DataCache.getInstance().put("userProfile", profile);
        ActivityController<VideoTopActivity> controller = Robolectric.buildActivity(VideoTopActivity.class).setup();
        VideoTopActivity activity = controller.get();
        IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.recycleView);
        // The first page holds ten videos. The three extra adapter rows stay the same, which is
        // why the second page is awaited as 12 + 3.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 10 + 3));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.ivKnow).performClick();
        // The flag is read with a true default, so a key that was never written would fail this
        // check.
        assertFalse(DataCache.getInstance().getBoolean("isShowVideoTopTips", true));
        assertEquals("好食榜", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Runs 100 ms of posted main-looper work so the rows are bound before a view holder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first video sits at adapter position 2, after the leading rows.
        View first = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("可乐鸡翅", ((TextView) first.findViewById(R.id.tvVideoName)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.ivLike).getVisibility());
        // The server's count is read before collecting, so the later check can expect exactly one
        // more.
        int collects = VideoCategoryActivityTest.video(3).get("collectNum").asInt();
        // A reply that is no JSON fails the request as a network failure would.
        StubServer.nextReplies.put("api.videohub.example/v1/video/collect", "<html>502 Bad Gateway</html>");
        // The first tap meets the queued non-JSON reply and must leave the count alone. The second
        // tap gets a normal reply.
        first.findViewById(R.id.ivCollect).performClick();
        assertTrue(waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        first.findViewById(R.id.ivCollect).performClick();
        assertTrue(waitFor(() -> "成功收藏".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(collects + 1, VideoCategoryActivityTest.video(3).get("collectNum").asInt());
        // Tapping the row body starts the detail screen with the source value 9 and the row's
        // video id, 3.
        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(9, detail.getIntExtra("fromWhich", 0));
        assertEquals(3, detail.getIntExtra("videoId", 0));
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        // Scrolling far past the end triggers load-more, which adds two videos. A further scroll
        // finds nothing more and puts the footer in its end state.
        list.scrollBy(0, 100000);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 12 + 3));
        list.scrollBy(0, 100000);
        assertTrue(waitFor(() -> footer.getStatus() == LoadMoreFooterView.Status.THE_END));
        controller.destroy();
    }
}
