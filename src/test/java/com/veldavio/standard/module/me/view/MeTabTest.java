package com.veldavio.standard.module.me.view;

import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.module.me.view.MeScreensTest.row;
import static com.veldavio.standard.module.me.view.MeScreensTest.rows;
import static com.veldavio.standard.module.me.view.MeScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.login.LoginDialog;
import com.veldavio.standard.module.MainActivity;
import com.veldavio.standard.module.index.view.VideoDetailActivity;
import com.veldavio.standard.module.standard.view.ArticleDetailActivity;
import com.veldavio.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The me tab of the main screen and the lists it opens: collections, liked videos, messages. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The main screen switched to its me tab; returns the tab's view. */
    private View meTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no me tab");
    }

    /** Logs in and taps a row of the me tab, returning the screen it opens. */
    private <T extends android.app.Activity> T open(int rowId, Class<T> screen) {
        ProfileTest.login();
        meTab().findViewById(rowId).performClick();
        return startNext(main, screen);
    }

    private static <T extends Fragment> T page(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void meTabShowsTheLoginStateAndTheProfileAfterALogin() throws Exception {
        DataCache.getInstance().remove("userProfile");
        ChannelUtils.getInstance().remove("userProfile");
        View me = meTab();
        assertEquals(View.VISIBLE, me.findViewById(R.id.vsNoLogin).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.vsLoginSuccess).getVisibility());
        me.findViewById(R.id.tvLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // A login dialog caches the profile and tells the main screen.
        ProfileTest.login();
        main.updateLoginState();
        assertEquals(View.VISIBLE, me.findViewById(R.id.vsLoginSuccess).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.vsNoLogin).getVisibility());
        assertEquals("美食家", text(me, R.id.tvNickname));
    }

    @Test
    public void nicknameOpensMyProfile() {
        UserInfoActivity info = open(R.id.tvNickname, UserInfoActivity.class);
        assertEquals("13800000000", text(info.getWindow().getDecorView(), R.id.tvPhone));
    }

    @Test
    public void collectedVideosAreListedAndAnUncollectedOneLeaves() throws Exception {
        MyCollectActivity collect = open(R.id.llCollect, MyCollectActivity.class);
        assertTrue(waitFor(() -> rows(collect, CollectVideoFragment.class) == 3));
        // The video page tells the list when its video is no longer collected.
        LocalBroadcastManager.getInstance(collect).sendBroadcast(new Intent("REFRESH_MY_VIDEO_STATE")
                .putExtra("position", 0).putExtra("status", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(collect, CollectVideoFragment.class));
    }

    @Test
    public void collectedArticlesPageOnAndOpenTheArticle() throws Exception {
        MyCollectActivity collect = open(R.id.llCollect, MyCollectActivity.class);
        assertTrue(waitFor(() -> rows(collect, CollectArticleFragment.class) == 10));
        page(collect, CollectArticleFragment.class).onLoadMore();
        assertTrue(waitFor(() -> rows(collect, CollectArticleFragment.class) == 12));
        IRecyclerView list = page(collect, CollectArticleFragment.class).getView().findViewById(R.id.recycleView);
        row(list, 2).performClick();
        Intent article = shadowOf(collect).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(101, article.getIntExtra("articleId", 0));
        assertEquals(3, article.getIntExtra(ArticleDetailActivity.FROM_WHICH, 0));
    }

    @Test
    public void likedVideosAreGroupedByWeek() throws Exception {
        MyGoodFoodActivity goodFood = open(R.id.llMyGoodFood, MyGoodFoodActivity.class);
        IRecyclerView list = goodFood.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 2));
        View week = row(list, 2);
        assertEquals("共计：2", text(week, R.id.tvVideoNum));
        assertEquals("11月02日~11月08日", text(week, R.id.tvTime));
        ListView videos = week.findViewById(R.id.lvVideo);
        videos.getAdapter().getView(1, null, videos).performClick();
        Intent video = shadowOf(goodFood).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(202, video.getIntExtra("videoId", 0));
        assertEquals(10, video.getIntExtra("fromWhich", 0));
    }

    @Test
    public void aMessageOpensWhatItIsAbout() throws Exception {
        MyMessageActivity messages = open(R.id.llMessage, MyMessageActivity.class);
        IRecyclerView list = messages.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 2));
        assertEquals("回复我：同意", text(row(list, 3), R.id.tvContent));
        row(list, 3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDetail).performClick();
        Intent article = shadowOf(messages).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(101, article.getIntExtra("articleId", 0));
        row(list, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDetail).performClick();
        Intent video = shadowOf(messages).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(201, video.getIntExtra("videoId", 0));
        assertEquals(4, video.getIntExtra(ArticleDetailActivity.FROM_WHICH, 0));
    }

    @Test
    public void aReplyToAMessageIsPostedOnceWritten() throws Exception {
        MyMessageActivity messages = open(R.id.llMessage, MyMessageActivity.class);
        IRecyclerView list = messages.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 2));
        row(list, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvReply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog bar = ShadowDialog.getLatestDialog();
        EditText input = bar.findViewById(R.id.input_message);
        assertEquals("回复 小厨", input.getHint().toString());
        bar.findViewById(R.id.confrim_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        input.setText("谢谢");
        bar.findViewById(R.id.confrim_btn).performClick();
        assertTrue(waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast())));
        JsonNode comments = StubServer.data.get("meComments");
        JsonNode reply = comments.get(comments.size() - 1);
        assertEquals("谢谢", reply.get("content").asText());
        assertEquals("201", reply.get("detailId").asText());
        assertEquals("2", reply.get("atAccountId").asText());
        assertEquals("", input.getText().toString());
    }
}
