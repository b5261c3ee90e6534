/*
 * Tests one category's video list against the stub server, as a logged-in user unless a test
 * removes the cached profile. open() starts the server, caches a profile and calls start().
 * start() opens the second category from the stub data and waits for the first page. video() reads
 * the server's live JSON, so counts changed by like, collect and share requests can be checked
 * after each click. The list holds three rows that are not videos, two of them ahead of the first
 * video, which is why row() adds 2 and the expected item counts add 3.
 */
package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.umeng.socialize.ShareAction;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.login.LoginDialog;
import com.veldavio.standard.module.index.model.entity.VideoCategory;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Like and collect run logged in (a cached profile); a guest gets the login dialog. */
@RunWith(RobolectricTestRunner.class)
public class VideoCategoryActivityTest {
    /**
     * Fills the cached profile so the activity treats the user as logged in.
     */
    static final int ACCOUNT = 21;
    private VideoCategoryActivity activity;
    /**
     * Kept so close() and a second start() can destroy the activity they created.
     */
    private ActivityController<VideoCategoryActivity> controller;

    /** Its list receiver would outlive the test otherwise. */
    @After
    public void close() {
        controller.destroy();
    }
    /**
     * Reassigned by every start(), so it always points at the current activity's list.
     */
    private IRecyclerView list;

    /** The 烘焙 category, opened as its home tile opens it. */
    @Before
    public void open() throws Exception {
        TestSupport.startServer();
        UserProfile profile = new UserProfile();
        profile.setAccountId(ACCOUNT);
        // The profile must be cached before start() so the activity sees a logged-in user from the
        // first frame.
        DataCache.getInstance().put("userProfile", profile);
        start();
    }

    private void start() throws Exception {
        // aGuestIsAskedToLogInFirst calls start() again after the @Before run, so the earlier
        // activity is destroyed first and its receiver does not linger.
        if (controller != null) {
            controller.destroy();
        }
        // Index 1 of the stub's category array, turned into a VideoCategory through its JSON form,
        // is the category passed in the intent.
        VideoCategory category = JsonUtil.json2obj(StubServer.data.withArray("vhCategories").get(1).toString(),
                VideoCategory.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCategoryActivity.class);
        intent.putExtra(VideoCategoryActivity.categoryExtra, category);
        controller = Robolectric.buildActivity(VideoCategoryActivity.class, intent).setup();
        activity = controller.get();
        list = (IRecyclerView) activity.findViewById(R.id.recycleView);
        // Four videos plus the three extra rows mark the first page as loaded.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4 + 3));
        // Lets layout and posted work settle so row() finds bound view holders.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Linear scan of the stub's videos. It returns the live node, so reads made after a request
     * show the server's new values, and null when the id is absent. It is package-visible because
     * VideoSearchActivityTest reuses it.
     */
    static JsonNode video(int videoId) {
        for (JsonNode video : StubServer.data.withArray("vhVideos")) {
            if (video.get("videoId").asInt() == videoId) {
                return video;
            }
        }
        return null;
    }

    /**
     * The position is counted from the first video; an unbound row gives a null holder and an
     * exception here.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position + 2).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCategoryPageByPageAndOpensAVideo() throws Exception {
        assertEquals("烘焙", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("戚风蛋糕", text(0, R.id.tvVideoName));
        // Scrolling far past the end keeps triggering load-more until the footer reports the end,
        // so every page has been fetched.
        list.scrollBy(0, 100000);
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        assertTrue(waitFor(() -> footer.getStatus() == LoadMoreFooterView.Status.THE_END));
        // Scrolls back and idles so the second video's row is bound again before the click.
        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Opening from this list passes origin 6, the row's position among the videos and that
        // row's video id, which is 6 for the second row.
        assertEquals(6, detail.getIntExtra("fromWhich", 0));
        assertEquals(1, detail.getIntExtra("position", -1));
        assertEquals(6, detail.getIntExtra("videoId", 0));
    }

    @Test
    public void likeAndCollectChangeTheirOwnCountsOnTheServer() throws Exception {
        // The first row is video 5; its counts are read from the server before any click.
        int likes = video(5).get("likeNum").asInt();
        int collects = video(5).get("collectNum").asInt();
        row(0).findViewById(R.id.ivLike).performClick();
        assertTrue(waitFor(() -> "成功添加好食".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("好食值 " + (likes + 1), text(0, R.id.tvLikeNum));
        assertEquals(likes + 1, video(5).get("likeNum").asInt());
        // A like must leave the collect count alone, and later the collect must leave likes alone.
        assertEquals(collects, video(5).get("collectNum").asInt());
        row(0).findViewById(R.id.ivCollect).performClick();
        assertTrue(waitFor(() -> "成功收藏".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("收藏 " + (collects + 1), text(0, R.id.tvCollectNum));
        assertEquals(collects + 1, video(5).get("collectNum").asInt());
        assertEquals(likes + 1, video(5).get("likeNum").asInt());
        // A second like on the same row removes it, bringing the server count back to the
        // baseline.
        row(0).findViewById(R.id.ivLike).performClick();
        assertTrue(waitFor(() -> "成功移除好食".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(likes, video(5).get("likeNum").asInt());
    }

    /** A reply that is no JSON fails the request as a network failure would, and the row stays. */
    @Test
    public void aBrokenReplyToLikeOrCollectShowsAFailedRequest() throws Exception {
        int likes = video(5).get("likeNum").asInt();
        StubServer.nextReplies.put("api.videohub.example/v1/video/like", "<html>502 Bad Gateway</html>");
        row(0).findViewById(R.id.ivLike).performClick();
        assertTrue(waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure the row still shows the old like count.
        assertEquals("好食值 " + likes, text(0, R.id.tvLikeNum));
        // Without the reset the earlier failure toast would satisfy the next wait at once, before
        // the collect request had answered.
        ShadowToast.reset();
        StubServer.nextReplies.put("api.videohub.example/v1/video/collect", "<html>502 Bad Gateway</html>");
        row(0).findViewById(R.id.ivCollect).performClick();
        assertTrue(waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aGuestIsAskedToLogInFirst() throws Exception {
        // Removing the profile and restarting gives an activity that sees a guest.
        DataCache.getInstance().remove("userProfile");
        start();
        int likes = video(5).get("likeNum").asInt();
        row(0).findViewById(R.id.ivLike).performClick();
        // Lets the dialog the click posted actually show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The guest's click sends nothing: the server count is unchanged.
        assertEquals(likes, video(5).get("likeNum").asInt());
    }

    @Test
    public void shareCountsOnTheServerAfterSuccess() throws Exception {
        int shares = video(5).get("shareNum").asInt();
        // The share icon opens a dialog of targets; the answer for the next share is set before a
        // target is picked.
        row(0).findViewById(R.id.ivShare).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShareAction.answerNextWith(ShareAction.Answer.CANCEL);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivQQ).performClick();
        assertTrue(waitFor(() -> "取消分享".equals(ShadowToast.getTextOfLatestToast())));
        ShareAction.answerNextWith(ShareAction.Answer.SUCCESS);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivWeixin).performClick();
        assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
        // Cancel and then success leave the count at exactly one more, so only the successful
        // share was counted. The wait is needed because the count reaches the server after the
        // toast.
        assertTrue(waitFor(() -> video(5).get("shareNum").asInt() == shares + 1));
    }
}
