/*
 * Drives the main screen's me tab and the screens its rows open under Robolectric, against the
 * stub server that is started once for the class. Most tests sign up a fresh account through
 * ProfileTest.newAccount, so what one test collects, likes or comments on never shows in another
 * test's lists. meTab builds a new main screen on every call and stores it in main, and later
 * assertions read the next started intent from that screen. In the IRecyclerView lists read
 * through MeScreensTest.row, index 2 is the first data row. Pages in those lists are told of
 * changes through local broadcasts that carry a position and a status.
 */
package com.veldavio.standard.module.me.view;

import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.module.me.view.MeScreensTest.row;
import static com.veldavio.standard.module.me.view.MeScreensTest.rows;
import static com.veldavio.standard.TestSupport.text;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.login.LoginDialog;
import com.veldavio.standard.module.MainActivity;
import com.veldavio.standard.module.index.model.VideoDetailModel;
import com.veldavio.standard.module.index.view.VideoDetailActivity;
import com.veldavio.standard.module.me.model.entity.GoodFood;
import com.veldavio.standard.module.standard.model.ArticleApi;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;
import com.veldavio.standard.module.standard.view.ArticleDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The me tab of the main screen and the lists it opens: collections, liked videos, messages. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Replaced on every meTab call, so it always holds the main screen built most recently; open
     * and the tests read started activities from it.
     */
    private MainActivity main;

    /**
     * Runs once per class, so every test here shares the stub server's state. Tests keep apart by
     * using their own accounts.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The main screen switched to its me tab; returns the tab's view. */
    private View meTab() {
        // Each call builds a new main screen, so a test that calls meTab twice gets a tab whose
        // view is not the earlier one.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvTabMe).performClick();
        // The tab click commits its fragment asynchronously, so the main looper is drained before
        // the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                return fragment.getView();
            }
        }
        // Reached when the click did not add a MeFragment, for example if the tab id no longer
        // switches to it.
        throw new AssertionError("no me tab");
    }

    /** Logs in and taps a row of the me tab, returning the screen it opens. */
    private <T extends android.app.Activity> T open(int rowId, Class<T> screen) {
        // Login has to happen first, because meTab builds the screen and the tab reads the login
        // state only when it is created.
        TestSupport.login();
        meTab().findViewById(rowId).performClick();
        // startNext takes the intent that main started and builds the screen of the expected class
        // from it.
        return startNext(main, screen);
    }

    /**
     * Returns the first fragment of the given type among the activity's attached fragments, and
     * fails the test if there is none.
     */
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
        // The profile is cleared from both caches, so the tab starts logged out whichever cache it
        // reads.
        DataCache.getInstance().remove("userProfile");
        ChannelUtils.getInstance().remove("userProfile");
        View me = meTab();
        assertEquals(View.VISIBLE, me.findViewById(R.id.vsNoLogin).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.vsLoginSuccess).getVisibility());
        me.findViewById(R.id.tvLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Only the login dialog's appearance is tested here, so it is dismissed and the login
        // itself goes through TestSupport.
        ShadowDialog.getLatestDialog().dismiss();
        // A login dialog caches the profile and tells the main screen.
        TestSupport.login();
        // A tab that already exists is not refreshed by the login alone, so the main screen is
        // asked to re-read its login state, as the comment above describes.
        main.updateLoginState();
        assertEquals(View.VISIBLE, me.findViewById(R.id.vsLoginSuccess).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.vsNoLogin).getVisibility());
        assertEquals("爱做饭的小林", text(me, R.id.tvNickname));
    }

    @Test
    public void nicknameOpensMyProfile() {
        // open logs in first, so the profile screen shows the TestSupport account's phone.
        UserInfoActivity info = open(R.id.tvNickname, UserInfoActivity.class);
        assertEquals("13800000001", text(info, R.id.tvPhone));
    }

    /** A video's page as a list opens it, once loaded. */
    private static VideoDetailActivity videoPage(int videoId, String name) throws Exception {
        // The video id arrives as the "videoId" extra, as it does when another screen opens the
        // page.
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoId", videoId)).setup().get();
        // The page loads asynchronously, so the test waits until the title field shows the
        // expected name before it taps anything.
        assertTrue(waitFor(() -> name.equals(text(page, R.id.tvPeriods))));
        return page;
    }

    @Test
    public void whatIsCollectedOnItsPageIsListedAndAVideoLeavesWhenUncollectedFromThere() throws Exception {
        ProfileTest.newAccount("13700000011");
        videoPage(8, "全麦面包").findViewById(R.id.rlCollect).performClick();
        assertTrue(waitFor(() -> "成功收藏".equals(ShadowToast.getTextOfLatestToast())));
        // The toast is reset so that the next wait cannot be satisfied by the video's collect
        // toast.
        ShadowToast.reset();
        ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("articleId", 6)).setup().get();
        // The collect count is empty until the article has loaded; tapping before then could act
        // on a page with no data.
        assertTrue(waitFor(() -> !"".equals(text(article, R.id.tvCollectNum))));
        article.findViewById(R.id.ivCollect).performClick();
        assertTrue(waitFor(() -> "成功收藏".equals(ShadowToast.getTextOfLatestToast())));

        meTab().findViewById(R.id.llCollect).performClick();
        // Destroyed at the end: its article page also takes the login broadcast (REFRESH_LOGIN_STATE).
        ActivityController<MyCollectActivity> screen = Robolectric.buildActivity(MyCollectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MyCollectActivity collect = screen.get();
        // Both tabs load on their own, so the test waits until each shows exactly the one item
        // collected above.
        assertTrue(waitFor(() -> rows(collect, CollectVideoFragment.class) == 1 && rows(collect, CollectArticleFragment.class) == 1));
        IRecyclerView articles = page(collect, CollectArticleFragment.class).getView().findViewById(R.id.recycleView);
        assertEquals("文章6", text(row(articles, 2), R.id.tvArticle));
        row(articles, 2).performClick();
        Intent opened = shadowOf(collect).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(6, opened.getIntExtra("articleId", 0));
        // The test asserts only the FROM_WHICH value the collections screen passes; it does not
        // interpret it.
        assertEquals(3, opened.getIntExtra(ArticleDetailActivity.FROM_WHICH, 0));

        IRecyclerView videos = page(collect, CollectVideoFragment.class).getView().findViewById(R.id.recycleView);
        assertEquals("全麦面包", text(row(videos, 2), R.id.tvVideoName));
        row(videos, 2).performClick();
        VideoDetailActivity video = startNext(collect, VideoDetailActivity.class);
        // The video page reads its collected state from the server, so "已收藏" proves the collection
        // was stored.
        assertTrue(waitFor(() -> "已收藏".equals(text(video, R.id.tvCollect))));
        video.findViewById(R.id.rlCollect).performClick();
        // Uncollecting on the opened page must remove the row from the collections list, which is
        // still open, taking the count from 1 to 0.
        assertTrue(waitFor(() -> rows(collect, CollectVideoFragment.class) == 0));
        // Destroying the screen ends the activity, which also covers the article page mentioned in
        // the earlier comment, before other tests send REFRESH_LOGIN_STATE.
        screen.destroy();
    }

    /**
     * Sends the detail pages' local broadcast, then drains the main looper so receivers have run
     * before the caller asserts. A status of false acts as an uncollect at the 0-based position,
     * and true as a recollect there.
     */
    private static void broadcast(String action, int position, boolean status) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent(action).putExtra("position", position).putExtra("status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The detail pages' broadcasts keep my collections in step, also once a page's view is made again
     *  and when a second row is uncollected in the same visit. */
    @Test
    public void collectionsFollowUncollectAndRecollectFromTheirPages() throws Exception {
        // The account id is needed because the collections below are made through the APIs
        // directly, not through pages.
        int me = ProfileTest.newAccount("13700000012").getAccountId();
        meTab().findViewById(R.id.llCollect).performClick();
        ActivityController<MyCollectActivity> screen = Robolectric.buildActivity(MyCollectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MyCollectActivity collect = screen.get();
        // Before any row is loaded, and with none collected, a broadcast changes nothing.
        broadcast("REFRESH_LOGIN_STATE", 0, false);
        // Three videos and three articles are collected behind the open screen's back, so its
        // lists do not know of them yet.
        new VideoDetailModel().collectVideo(8, me, true);
        new VideoDetailModel().collectVideo(9, me, true);
        new ArticleApi().collectArticle(me, 6, true);
        new ArticleApi().collectArticle(me, 7, true);
        new VideoDetailModel().collectVideo(10, me, true);
        new ArticleApi().collectArticle(me, 8, true);
        // Detaching and reattaching each fragment rebuilds its view, which makes each list reload
        // and pick up the six collections made above.
        for (Fragment page : collect.getSupportFragmentManager().getFragments()) {
            collect.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
            collect.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        }
        assertTrue(waitFor(() -> rows(collect, CollectVideoFragment.class) == 3 && rows(collect, CollectArticleFragment.class) == 3));
        IRecyclerView videos = page(collect, CollectVideoFragment.class).getView().findViewById(R.id.recycleView);
        IRecyclerView articles = page(collect, CollectArticleFragment.class).getView().findViewById(R.id.recycleView);
        String firstVideo = text(row(videos, 2), R.id.tvVideoName);
        String firstArticle = text(row(articles, 2), R.id.tvArticle);
        row(articles, 3).performClick();
        // The page is opened with the 0-based position of the tapped row: row index 3 minus 2
        // gives 1.
        assertEquals(1, shadowOf(collect).getNextStartedActivity().getIntExtra("position", -1));
        broadcast("REFRESH_MY_VIDEO_STATE", 0, false);
        broadcast("REFRESH_LOGIN_STATE", 0, false);
        // Position 0 was uncollected on each side, so each list goes from 3 rows to 2.
        assertEquals(2, rows(collect, CollectVideoFragment.class));
        assertEquals(2, rows(collect, CollectArticleFragment.class));
        broadcast("REFRESH_MY_VIDEO_STATE", 0, true);
        broadcast("REFRESH_LOGIN_STATE", 0, true);
        // A recollect at position 0 puts the removed first row back at the head of the list, so
        // the first names match again.
        assertEquals(firstVideo, text(row(videos, 2), R.id.tvVideoName));
        assertEquals(firstArticle, text(row(articles, 2), R.id.tvArticle));
        assertEquals(3, rows(collect, CollectArticleFragment.class));
        String lastVideo = text(row(videos, 4), R.id.tvVideoName);
        String lastArticle = text(row(articles, 4), R.id.tvArticle);
        // Uncollecting position 1 removes the middle row. The third item moves up to row index 3
        // and becomes the second of two rows.
        broadcast("REFRESH_MY_VIDEO_STATE", 1, false);
        broadcast("REFRESH_LOGIN_STATE", 1, false);
        // The last row is now the second: its page is opened with that position, and an uncollect
        // and a collect there put it back in its place.
        row(videos, 3).performClick();
        int videoPosition = shadowOf(collect).getNextStartedActivity().getIntExtra("position", -1);
        row(articles, 3).performClick();
        int articlePosition = shadowOf(collect).getNextStartedActivity().getIntExtra("position", -1);
        // Each page sends an uncollect and then a collect at the position it was opened with. The
        // row must go and come back in the same place while the earlier uncollect is still in
        // effect.
        for (boolean status : new boolean[] {false, true}) {
            broadcast("REFRESH_MY_VIDEO_STATE", videoPosition, status);
            broadcast("REFRESH_LOGIN_STATE", articlePosition, status);
        }
        assertEquals(lastVideo, text(row(videos, 3), R.id.tvVideoName));
        assertEquals(lastArticle, text(row(articles, 3), R.id.tvArticle));
        // The earlier removal at position 1 still holds, so both lists stay at 2 rows.
        assertEquals(2, rows(collect, CollectVideoFragment.class));
        assertEquals(2, rows(collect, CollectArticleFragment.class));
        screen.destroy();
    }

    @Test
    public void videosLikedOnTheirPagesAreGroupedByWeek() throws Exception {
        ProfileTest.newAccount("13700000013");
        // Tapping like on the page is what adds the video to the account's good-food list, as the
        // "成功添加好食" toast confirms.
        videoPage(9, "玉米排骨汤").findViewById(R.id.rlLike).performClick();
        assertTrue(waitFor(() -> "成功添加好食".equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
        videoPage(10, "番茄蛋花汤").findViewById(R.id.rlLike).performClick();
        assertTrue(waitFor(() -> "成功添加好食".equals(ShadowToast.getTextOfLatestToast())));
        meTab().findViewById(R.id.llMyGoodFood).performClick();
        MyGoodFoodActivity goodFood = startNext(main, MyGoodFoodActivity.class);
        IRecyclerView list = goodFood.findViewById(R.id.recycleView);
        // Both likes fall in the same week, so the list shows one week row rather than one row per
        // video.
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 1));
        View week = row(list, 2);
        assertEquals("共计：2", text(week, R.id.tvVideoNum));
        assertEquals("11月16日~11月22日", text(week, R.id.tvTime));
        ListView videos = week.findViewById(R.id.lvVideo);
        // Position 1 is the second video in the week, the one liked second (id 10). Its row opens
        // that video's page.
        videos.getAdapter().getView(1, null, videos).performClick();
        Intent video = shadowOf(goodFood).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(10, video.getIntExtra("videoId", 0));
        assertEquals(10, video.getIntExtra("fromWhich", 0));
    }

    /** A week split over two answers, or over several rows of one, is listed once with all its videos. */
    @Test
    public void aWeekInSeveralRowsIsListedOnce() throws Exception {
        ProfileTest.newAccount("13700000016");
        meTab().findViewById(R.id.llMyGoodFood).performClick();
        MyGoodFoodActivity goodFood = startNext(main, MyGoodFoodActivity.class);
        // A new account has nothing liked, so the empty view shows. That also means the list
        // loaded before showGoodFoods is called by hand.
        assertTrue(waitFor(() -> goodFood.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE));
        // Each formatted entry is one week row from the server with a single video. Three entries
        // share one beginTime and two share another, so merging gives week totals of 3 and 2.
        String week = "{\"beginTime\":\"%s 00:00:00\",\"videoList\":[{\"videoId\":%d,\"name\":\"v\"}]}";
        goodFood.showGoodFoods(new Gson().fromJson("[" + String.format(week, "2026-11-16", 1) + "," + String.format(week, "2026-11-16", 2)
                + "," + String.format(week, "2026-11-16", 3) + "," + String.format(week, "2026-11-09", 4) + ","
                + String.format(week, "2026-11-09", 5) + "]", new TypeToken<List<GoodFood>>() { }.getType()));
        IRecyclerView list = goodFood.findViewById(R.id.recycleView);
        // Five entries collapse into two rows, one for each distinct beginTime.
        assertEquals(2, list.getIAdapter().getItemCount());
        assertEquals("共计：3", text(row(list, 2), R.id.tvVideoNum));
        assertEquals("共计：2", text(row(list, 3), R.id.tvVideoNum));
    }

    /**
     * A replyTo of 0 makes a top-level comment (commentType 1), and anything else makes a reply
     * (commentType 2). lastReplyTo is set equal to replyTo, so a reply always points at the
     * comment it answers.
     */
    private static CommentRequest comment(String type, int detailId, int accountId, String content, int replyTo, int atAccountId) {
        CommentRequest request = new CommentRequest();
        request.setType(type);
        request.setCommentType(replyTo == 0 ? 1 : 2);
        request.setDetailId(detailId);
        request.setAccountId(accountId);
        request.setContent(content);
        request.setReplyTo(replyTo);
        request.setLastReplyTo(replyTo);
        request.setAtAccountId(atAccountId);
        return request;
    }

    /** A new account's comments on article 7 and video 11, answered by accounts 3 and 2; opens my messages. */
    private MyMessageActivity answeredComments(String phone) throws Exception {
        int me = ProfileTest.newAccount(phone).getAccountId();
        // addComment returns the new comment's id, which the next call passes as replyTo so that
        // account 3 answers this comment.
        int onArticle = new ArticleApi().addComment(comment("ARTICLE", 7, me, "写得好", 0, 0));
        new ArticleApi().addComment(comment("ARTICLE", 7, 3, "同意", onArticle, me));
        int onVideo = new VideoDetailModel().addComment(comment("VIDEO", 11, me, "我做了一次", 0, 0));
        new VideoDetailModel().addComment(comment("VIDEO", 11, 2, "看起来好吃", onVideo, me));
        // The replies are stored before the messages screen is opened, so its first load already
        // holds both.
        meTab().findViewById(R.id.llMessage).performClick();
        MyMessageActivity messages = startNext(main, MyMessageActivity.class);
        IRecyclerView list = messages.findViewById(R.id.recycleView);
        // Only replies from other accounts count as messages, so two replies give two rows. The
        // new account's own two comments are not listed.
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 2));
        return messages;
    }

    @Test
    public void repliesToMyCommentsAreListedAndOpenWhatTheyAreAbout() throws Exception {
        MyMessageActivity messages = answeredComments("13700000014");
        IRecyclerView list = messages.findViewById(R.id.recycleView);
        // The video reply was added last and appears first at row index 2. So the list puts the
        // newer message above the older one, as the two row assertions show.
        assertEquals("回复我：看起来好吃", text(row(list, 2), R.id.tvContent));
        assertEquals("我的评论：我做了一次", text(row(list, 2), R.id.tvLastComment));
        assertEquals("回复我：同意", text(row(list, 3), R.id.tvContent));
        row(list, 3).performClick();
        // Tapping a message opens a dialog, and its detail entry opens the page the comment was
        // made on.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDetail).performClick();
        Intent article = shadowOf(messages).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(7, article.getIntExtra("articleId", 0));
        row(list, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDetail).performClick();
        Intent video = shadowOf(messages).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(11, video.getIntExtra("videoId", 0));
        assertEquals(4, video.getIntExtra(ArticleDetailActivity.FROM_WHICH, 0));
    }

    @Test
    public void aReplyToAMessageShowsUnderMyCommentOnItsPage() throws Exception {
        MyMessageActivity messages = answeredComments("13700000015");
        IRecyclerView list = messages.findViewById(R.id.recycleView);
        row(list, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvReply).performClick();
        // The reply entry's work is not run by a plain idle. Advancing the looper clock 200 ms
        // lets it run before the latest dialog, the input bar, is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog bar = ShadowDialog.getLatestDialog();
        EditText input = bar.findViewById(R.id.input_message);
        // The hint names the account that wrote the message being answered.
        assertEquals("回复 小厨", input.getHint().toString());
        bar.findViewById(R.id.confrim_btn).performClick();
        // An empty input is rejected on the spot, with no request, so no wait is needed before
        // this toast.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        input.setText("谢谢");
        bar.findViewById(R.id.confrim_btn).performClick();
        assertTrue(waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful send clears the input, so the bar is ready for another reply.
        assertEquals("", input.getText().toString());
        row(list, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDetail).performClick();
        VideoDetailActivity video = startNext(messages, VideoDetailActivity.class);
        IRecyclerView comments = video.findViewById(R.id.rvComments);
        // The video page loads its comments asynchronously. The test waits until at least one
        // comment row exists.
        assertTrue(waitFor(() -> comments.getIAdapter().getItemCount() > 0));
        LinearLayout replies = row(comments, 2).findViewById(R.id.comment_replay_layout);
        // The first comment's reply area holds the earlier reply plus the new one. The new one is
        // second, and its text ends with what was typed.
        assertEquals(2, replies.getChildCount());
        assertTrue(((TextView) replies.getChildAt(1)).getText().toString().endsWith("谢谢"));
    }
}
