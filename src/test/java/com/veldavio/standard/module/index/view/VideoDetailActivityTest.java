/*
 * Tests one video's detail page against the stub server, signed in as account 1 on mobile data.
 * page() builds a controller with origin 6, position 3 and the video id. open() runs setup and
 * then waits until the title view shows the expected name, which marks the detail as loaded.
 * Several tests edit the stub's JSON directly, either to seed comments before opening or to check
 * what a request wrote. Comment helpers scroll the comment list and drive the input dialog through
 * its text field and confirm button.
 */
package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.text;
import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.umeng.socialize.ShareAction;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;
import com.veldavio.stub.StubServer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, so stub data changed by one test can still be there in the
        // next.
        TestSupport.startServer();
    }

    /** Signed in as account 1 on mobile data (the login gate itself is the login screens'). */
    @Before
    public void signedInOnMobileData() {
        UserProfile profile = new UserProfile();
        profile.setAccountId(1);
        profile.setNickname("小林");
        DataCache.getInstance().put("userProfile", profile);
        // The key is the flag name with the account id 1 in front. False means play on mobile data
        // asks first; the test that sets it true shows the setting is read per account.
        DataCache.getInstance().put("1isNoWifiWatchVideo", false);
        network(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Replaces the active network with a connected one of the given type for later lookups in this
     * test.
     */
    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens a video as the category list does (fromWhich 6) and waits for its page. */
    private VideoDetailActivity open(int videoId, String name) throws Exception {
        return open(page(videoId), name);
    }

    /**
     * Returns the controller unstarted, so a test can keep it for configuration changes.
     */
    private static ActivityController<VideoDetailActivity> page(int videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra("fromWhich", 6);
        intent.putExtra("position", 3);
        intent.putExtra("videoId", videoId);
        return Robolectric.buildActivity(VideoDetailActivity.class, intent);
    }

    private VideoDetailActivity open(ActivityController<VideoDetailActivity> page, String name) throws Exception {
        VideoDetailActivity activity = page.setup().get();
        // The title appears only after the detail reply is applied, so this wait stands for "page
        // loaded".
        assertTrue(waitFor(() -> name.equals(text(activity, R.id.tvPeriods))));
        return activity;
    }

    /**
     * path() yields a missing node whose asInt() is 0 instead of null. The node is live stub data,
     * which the tools test casts to ObjectNode to edit.
     */
    private static JsonNode video(int videoId) {
        for (JsonNode video : StubServer.data.withArray("vhVideos")) {
            if (video.path("videoId").asInt() == videoId) {
                return video;
            }
        }
        return null;
    }

    /** The row of the comment at this index of the list (two fixed rows come first). */
    private static View commentRow(VideoDetailActivity activity, int index) {
        // Scrolling and idling makes the row bound; an index past the list leaves a null holder
        // and this throws.
        IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.rvComments);
        list.scrollToPosition(index + 2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index + 2);
        return holder.itemView;
    }

    /**
     * The latest dialog must be the comment dialog, which a tap on the input or a reply icon
     * opens. Its field's tag carries the CommentRequest being built.
     */
    private static EditText input() {
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_message);
    }

    /**
     * Types into the open comment dialog and presses its confirm button.
     */
    private static void send(String content) {
        input().setText(content);
        ShadowDialog.getLatestDialog().findViewById(R.id.confrim_btn).performClick();
    }

    @Test
    public void aVideoPageShowsItsInfoStepsToolsAndComments() throws Exception {
        VideoDetailActivity activity = open(1, "红烧肉");
        assertEquals("家常菜", text(activity, R.id.tvCategory));
        assertEquals("红烧肉的做法，一步一步跟着做。", text(activity, R.id.tvDes));
        // Only the leading digits are pinned: any value from 1.5 to 1.9 with the play label
        // passes, so the check does not hang on one exact count.
        assertTrue(text(activity, R.id.tvPlayTimes).matches("1\\.[5-9]次播放"));
        assertEquals("五花肉切块，冷水下锅焯水。", text(activity, R.id.tvMethod));
        RecyclerView tools = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
        assertEquals(1, tools.getAdapter().getItemCount());
        assertTrue(text(activity, R.id.tvCommentNum).startsWith("评论  ("));

        // A reload (after a login) shows the tools once, not twice.
        ((ObjectNode) video(1)).put("description", "更新后的做法");
        activity.updateLoginState();
        assertTrue(waitFor(() -> "更新后的做法".equals(text(activity, R.id.tvDes))));
        assertEquals(1, tools.getAdapter().getItemCount());
    }

    /** V3: the full-screen button turns the page; turned, the same page is full screen without its comments. */
    @Test
    public void turnedByTheFullScreenButtonThePageGoesFullScreen() throws Exception {
        // The controller is kept so the rotation can be delivered to this same activity.
        ActivityController<VideoDetailActivity> page = page(1);
        VideoDetailActivity activity = open(page, "红烧肉");
        ((JCVideoPlayerStandard) activity.findViewById(R.id.videoPlayer)).fullscreenButton.performClick();
        // The full-screen button only requests landscape; the rotation itself is simulated next.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Switching to the landscape qualifier and sending the new configuration mimics the turn.
        // assertSame shows the activity handles it without being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertSame(activity, page.get());
        assertEquals(View.GONE, activity.findViewById(R.id.rvComments).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back in full screen returns the request to portrait.
        activity.findViewById(R.id.ivBack).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void onMobileDataPlayAsksFirstAndCountsThePlay() throws Exception {
        VideoDetailActivity activity = open(2, "番茄炒蛋");
        // The baseline is read after open, so it already includes anything the page load did.
        int plays = video(2).path("playTimes").asInt();
        activity.findViewById(R.id.ivPlayIcon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前非WIFI网络, 继续播放可能产生流量费用,是否继续播放?", shadowOf(dialog).getMessage().toString());
        // Accepting the prompt, then idling to run the posted work, starts playback.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cover frame over the player is hidden once playback starts.
        assertEquals(View.GONE, activity.findViewById(R.id.flVideoPlayerPre).getVisibility());
        // The page counts the play locally at once; the server count arrives later, hence the
        // wait.
        assertEquals((plays + 1) + "次播放", text(activity, R.id.tvPlayTimes));
        assertTrue(waitFor(() -> video(2).path("playTimes").asInt() == plays + 1));
    }

    @Test
    public void theMobileDataPromptFollowsTheAccountsSettingAndTheNetwork() throws Exception {
        // With consent stored for account 1 no prompt appears. The reset makes sure no earlier
        // dialog is mistaken for one.
        DataCache.getInstance().put("1isNoWifiWatchVideo", true);
        VideoDetailActivity activity = open(4, "麻婆豆腐");
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.ivPlayIcon).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.flVideoPlayerPre).getVisibility());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the play tap only shows the offline toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ivPlayIcon).performClick();
        assertEquals("当前网络连接不可用, 请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /** A switch to mobile data while nothing plays asks nothing; a later one during playback asks. */
    @Test
    public void aSwitchToMobileDataAsksOnlyDuringPlayback() throws Exception {
        VideoDetailActivity activity = open(8, "全麦面包");
        ShadowAlertDialog.reset();
        // The mobile network from setup is already active; the broadcast is delivered on idle
        // while nothing plays, so no prompt may appear.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((JCVideoPlayerStandard) activity.findViewById(R.id.videoPlayer)).currentState = JCVideoPlayer.CURRENT_STATE_PLAYING;
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // This prompt's text differs by one space from the play-button prompt, so it is compared
        // as its own string.
        assertEquals("当前非WIFI网络, 继续播放可能产生流量费用, 是否继续播放?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void likeAndCollectReachTheServerAndTheCategoryList() throws Exception {
        // Collects the local broadcasts the page sends to refresh the category list.
        List<Intent> told = new ArrayList<>();
        VideoDetailActivity activity = open(3, "可乐鸡翅");
        // Registered after open, so only broadcasts caused by the clicks below are counted.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("REFRESH_CATEGORY_VIDEO_STATE"));
        // The baseline comes from the page's own like label.
        int likes = Integer.parseInt(text(activity, R.id.tvLikeNum));
        // A reply that is no JSON fails the request as a network failure would.
        StubServer.nextReplies.put("api.videohub.example/v1/video/like", "<html>502 Bad Gateway</html>");
        activity.findViewById(R.id.rlLike).performClick();
        assertTrue(waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
        StubServer.nextReplies.put("api.videohub.example/v1/video/collect", "<html>502 Bad Gateway</html>");
        activity.findViewById(R.id.rlCollect).performClick();
        assertTrue(waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        // Failed requests send no broadcast and change neither the like count nor the collect
        // label.
        assertTrue(told.isEmpty());
        assertEquals(String.valueOf(likes), text(activity, R.id.tvLikeNum));
        assertEquals("收藏", text(activity, R.id.tvCollect));

        // The same endpoint now succeeds, so the broken reply answered only one request.
        activity.findViewById(R.id.rlLike).performClick();
        assertTrue(waitFor(() -> "成功添加好食".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(String.valueOf(likes + 1), text(activity, R.id.tvLikeNum));
        // The server records account 1 as the first to like video 3.
        assertEquals(1, video(3).withArray("likedBy").get(0).asInt());
        // The first broadcast is the like, carrying the refresh-like flag and position 3 from the
        // intent that opened the page.
        assertTrue(told.get(0).getBooleanExtra("isRefreshLike", false));
        assertEquals(3, told.get(0).getIntExtra("position", 0));

        activity.findViewById(R.id.rlCollect).performClick();
        assertTrue(waitFor(() -> "已收藏".equals(text(activity, R.id.tvCollect))));
        assertEquals("成功收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, video(3).withArray("collectedBy").get(0).asInt());
        // The second broadcast is the collect, with its status true.
        assertTrue(told.get(1).getBooleanExtra("status", false));
    }

    @Test
    public void sharingToWeChatCountsTheShare() throws Exception {
        VideoDetailActivity activity = open(5, "戚风蛋糕");
        int shares = video(5).path("shareNum").asInt();
        // The answer must be queued before the share dialog's target is tapped.
        ShareAction.answerNextWith(ShareAction.Answer.SUCCESS);
        activity.findViewById(R.id.ivShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivWeixin).performClick();
        assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> video(5).path("shareNum").asInt() == shares + 1));
    }

    @Test
    public void aCommentGoesOnTopAndARepliesLandUnderTheRightComment() throws Exception {
        VideoDetailActivity activity = open(1, "红烧肉");
        // Tapping the input opens the comment dialog.
        activity.findViewById(R.id.etContent).performClick();
        // An empty comment only shows a toast and sends nothing.
        send("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        send("周末就做");
        assertTrue(waitFor(() -> "周末就做".equals(((TextView) commentRow(activity, 0).findViewById(R.id.tvComment)).getText().toString())));
        // The newest stub comment is the last one added, typed as a video comment.
        JsonNode last = StubServer.data.withArray("vhComments").get(StubServer.data.withArray("vhComments").size() - 1);
        assertEquals("周末就做", last.path("content").asText());
        assertEquals("VIDEO", last.path("type").asText());

        // The seeded comment is now second: a reply to it goes to it, here and on the server.
        View seeded = commentRow(activity, 1);
        assertEquals("看着就好吃", ((TextView) seeded.findViewById(R.id.tvComment)).getText().toString());
        seeded.findViewById(R.id.ivCommentIcon).performClick();
        // The hint names the author of the comment being answered.
        assertEquals("回复小厨", input().getHint().toString());
        send("同感");
        // The reply appears under the comment it answers, and the new top comment stays without
        // replies.
        assertTrue(waitFor(() -> ((LinearLayout) commentRow(activity, 1).findViewById(R.id.comment_replay_layout)).getChildCount() > 0));
        assertTrue(((TextView) ((LinearLayout) commentRow(activity, 1).findViewById(R.id.comment_replay_layout))
                .getChildAt(0)).getText().toString().endsWith("同感"));
        assertEquals(0, ((LinearLayout) commentRow(activity, 0).findViewById(R.id.comment_replay_layout)).getChildCount());
        // On the server the reply is stored in comment 1's reply list.
        for (JsonNode comment : StubServer.data.withArray("vhComments")) {
            if (comment.path("commentId").asInt() == 1) {
                assertEquals("同感", comment.withArray("commentReplies").get(0).path("content").asText());
            }
        }
    }

    @Test
    public void aReplyToAReplyTargetsTheReplyUnderItsComment() throws Exception {
        // Seeds comment 50 on video 6 by account 2, with reply 51 by account 3, before the page
        // loads its comments.
        ObjectNode comment = StubServer.data.withArray("vhComments").addObject();
        comment.put("commentId", 50).put("type", "VIDEO").put("detailId", 6).put("accountId", 2)
                .put("accountName", "小厨").put("content", "火候怎么掌握").put("createTime", "2026-12-01 10:00:00");
        comment.putArray("commentReplies").addObject().put("replyId", 51).put("accountId", 3)
                .put("accountName", "小满").put("atAccountName", "小厨").put("content", "中小火");
        VideoDetailActivity activity = open(6, video(6).path("name").asText());
        View row = commentRow(activity, 0);
        ((LinearLayout) row.findViewById(R.id.comment_replay_layout)).getChildAt(0).performClick();
        assertEquals("回复小满", input().getHint().toString());
        CommentRequest request = (CommentRequest) input().getTag();
        assertEquals(50, request.getReplyTo());
        assertEquals(51, request.getLastReplyTo());
        assertEquals(3, request.getAtAccountId());
        assertEquals(3, request.getCommentType());

        // Tapping the comment's icon instead gives lastReplyTo equal to replyTo (50), a mention of
        // the comment's account 2, and type 2.
        row.findViewById(R.id.ivCommentIcon).performClick();
        request = (CommentRequest) input().getTag();
        assertEquals(50, request.getReplyTo());
        assertEquals(50, request.getLastReplyTo());
        assertEquals(2, request.getAtAccountId());
        assertEquals(2, request.getCommentType());
    }

    @Test
    public void moreCommentsArePagedAsVideoComments() throws Exception {
        // Twelve comments for video 7, against a first page of 10, leave exactly two for the next
        // page.
        for (int i = 0; i < 12; i++) {
            StubServer.data.withArray("vhComments").addObject().put("commentId", 200 + i).put("type", "VIDEO")
                    .put("detailId", 7).put("accountId", 2).put("accountName", "小厨").put("content", "第" + i + "条")
                    .put("createTime", "2026-12-01 10:00:00").putArray("commentReplies");
        }
        VideoDetailActivity activity = open(7, video(7).path("name").asText());
        IRecyclerView list = (IRecyclerView) activity.findViewById(R.id.rvComments);
        assertEquals(10, ((com.veldavio.common.adapter.SimpleAdapter<?>) list.getIAdapter()).getData().size());
        // Scrolls to the last row of the first page before load-more is called directly.
        commentRow(activity, 9);
        activity.onLoadMore();
        assertTrue(waitFor(() -> ((com.veldavio.common.adapter.SimpleAdapter<?>) list.getIAdapter()).getData().size() == 12));
        // After loading more, the row at index 11 can be bound.
        assertNotNull(commentRow(activity, 11));
    }
}
