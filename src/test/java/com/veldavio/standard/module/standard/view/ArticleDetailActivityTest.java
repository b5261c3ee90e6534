/*
 * Tests the article detail screen against the test server's data. Opening an article shows its
 * page, its counts and its first comments, and raises its read count. Collecting and sharing
 * change the counts on screen and on the server. Replies and new comments are sent and then shown.
 * Comments page until the end, and a comment picture opens the preview. The article and comment
 * helpers scan the server's records directly to check what the screen sent. Actions that need an
 * account run after login, and the last test checks that a logged-out reader's taps start nothing.
 */
package com.veldavio.standard.module.standard.view;

import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.text;
import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.login;
import static com.veldavio.standard.TestSupport.logout;
import static com.veldavio.standard.module.standard.view.Screens.scrollToEnd;
import static com.veldavio.standard.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.umeng.socialize.ShareAction;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.previewpicture.PreviewPictureActivity;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The detail screen as the articles tab opens it for its first row. */
    private ArticleDetailActivity open(int articleId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        intent.putExtra(ArticleDetailActivity.FROM_WHICH, 1);
        intent.putExtra("position", 0);
        intent.putExtra("articleId", articleId);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        // The collect count is empty until the article's data arrives, so a non-empty text marks
        // the screen as loaded.
        assertTrue(waitFor(() -> !"".equals(text(detail, R.id.tvCollectNum))));
        return detail;
    }

    private static JsonNode article(int articleId) {
        for (JsonNode article : StubServer.data.get("articles")) {
            if (article.get("articleId").asInt() == articleId) {
                return article;
            }
        }
        // Returns null when no article has this id.
        return null;
    }

    private static JsonNode comment(int commentId) {
        for (JsonNode comment : StubServer.data.get("articleComments")) {
            if (comment.get("commentId").asInt() == commentId) {
                return comment;
            }
        }
        return null;
    }

    /** The row of the comment with this position in the list (0 is the first). */
    private static View commentRow(ArticleDetailActivity detail, int index) throws Exception {
        IRecyclerView list = (IRecyclerView) detail.findViewById(R.id.rvComments);
        // Positions are offset by 2 for the rows ahead of the comments. Scrolling first makes the
        // list bind a holder for a row that may lie off screen.
        list.scrollToPosition(index + 2);
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(index + 2) != null));
        return list.findViewHolderForAdapterPosition(index + 2).itemView;
    }

    @Test
    public void articleShowsItsPageCountsAndFirstComments() throws Exception {
        int readTimes = article(1).get("readTimes").asInt();
        ArticleDetailActivity detail = open(1);
        assertEquals("评论（11）", text(detail, R.id.tvCommentNum));
        assertEquals("0", text(detail, R.id.tvCollectNum));
        WebView page = (WebView) ((LinearLayout) detail.findViewById(R.id.llViewContent)).getChildAt(0);
        assertEquals("https://h5.app.example/article/1", shadowOf(page).getLastLoadedUrl());
        assertTrue(shows(commentRow(detail, 0), "评论1"));
        // Opening the article once must add exactly one read on the server.
        assertEquals(readTimes + 1, article(1).get("readTimes").asInt());
    }

    @Test
    public void collectAndUncollectChangeTheCountAndTheServer() throws Exception {
        login();
        ArticleDetailActivity detail = open(5);
        // A reply that is no JSON fails the request as a network failure would.
        StubServer.nextReplies.put("api.app-server.example/v1/article/collect", "<html>502 Bad Gateway</html>");
        detail.findViewById(R.id.ivCollect).performClick();
        assertTrue(waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        // A failed collect leaves the count where it was.
        assertEquals("0", text(detail, R.id.tvCollectNum));
        detail.findViewById(R.id.ivCollect).performClick();
        assertTrue(waitFor(() -> "1".equals(text(detail, R.id.tvCollectNum))));
        assertEquals("成功收藏", ShadowToast.getTextOfLatestToast());
        // The server keeps collected article ids for each account. Account 1 now holds article 5,
        // and uncollecting empties the list again.
        assertEquals("[5]", StubServer.data.get("articleCollects").get("1").toString());
        detail.findViewById(R.id.ivCollect).performClick();
        assertTrue(waitFor(() -> "0".equals(text(detail, R.id.tvCollectNum))));
        assertEquals("成功取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", StubServer.data.get("articleCollects").get("1").toString());
    }

    @Test
    public void aSuccessfulShareIsCounted() throws Exception {
        ArticleDetailActivity detail = open(6);
        detail.findViewById(R.id.ivOperator).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Only the next share gets the success answer. The second share below therefore fails, and
        // the share count stays at 1.
        ShareAction.answerNextWith(ShareAction.Answer.SUCCESS);
        share.findViewById(R.id.ivWeixin).performClick();
        assertTrue(waitFor(() -> article(6).path("shareNum").asInt() == 1));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.ivQQ).performClick();
        assertTrue(waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, article(6).path("shareNum").asInt());
    }

    @Test
    public void replyToACommentIsCheckedSentAndShownUnderIt() throws Exception {
        login();
        ArticleDetailActivity detail = open(1);
        commentRow(detail, 1).findViewById(R.id.ivCommentIcon).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        // An empty reply is refused with a toast, and the dialog stays open for the next attempt.
        input.findViewById(R.id.confrim_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.input_message)).setText("说得好");
        input.findViewById(R.id.confrim_btn).performClick();
        // The second comment in the list is the server's comment 99. Its reply list is the
        // server's own node, so waiting on its size sees the reply arrive.
        JsonNode replies = comment(99).get("commentReplies");
        assertTrue(waitFor(() -> replies.size() == 1));
        assertEquals(1, replies.get(0).get("accountId").asInt());
        assertEquals("小王", replies.get(0).get("atAccountName").asText());
        // The reply is then drawn under its comment as the replier's name, the name replied to,
        // and the text.
        assertTrue(waitFor(() -> shows(commentRow(detail, 1), "爱做饭的小林 回复小王: 说得好")));
    }

    @Test
    public void moreCommentsLoadUntilTheEnd() throws Exception {
        ArticleDetailActivity detail = open(1);
        IRecyclerView list = (IRecyclerView) detail.findViewById(R.id.rvComments);
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        scrollToEnd(list);
        // The first page holds fewer than the 11 comments, so reaching the end fetches the rest. A
        // further scroll finds nothing more, and the footer switches to its end state.
        assertTrue(waitFor(() -> list.getIAdapter().getItemCount() == 11));
        scrollToEnd(list);
        assertTrue(waitFor(() -> footer.getStatus() == LoadMoreFooterView.Status.THE_END));
    }

    @Test
    public void commentPictureOpensThePreviewAtIt() throws Exception {
        ArticleDetailActivity detail = open(1);
        GridView pictures = (GridView) commentRow(detail, 0).findViewById(R.id.ivCommentPhoto);
        assertEquals(2, pictures.getAdapter().getCount());
        // Tapping the picture at index 1 opens the preview at that picture, shown one-based as 2
        // of 2.
        pictures.getAdapter().getView(1, null, pictures).performClick();
        PreviewPictureActivity preview = startNext(detail, PreviewPictureActivity.class);
        ArrayList<String> urls = preview.getIntent().getStringArrayListExtra("imagePathList");
        assertEquals(2, urls.size());
        assertEquals("https://api.app-server.example/files/banner.png", urls.get(1));
        assertEquals("2/2", text(preview, R.id.tvImageWhich));
    }

    @Test
    public void writeCommentOpensTheEditorAndItsCommentGoesOnTop() throws Exception {
        login();
        ArticleDetailActivity detail = open(2);
        detail.findViewById(R.id.etContent).performClick();
        PublishCommentActivity editor = startNext(detail, PublishCommentActivity.class);
        ((EditText) editor.findViewById(R.id.etContent)).setText("很实用");
        editor.findViewById(R.id.tvOperator).performClick();
        assertTrue(waitFor(() -> "发布评论成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, article(2).get("commentAmount").asInt());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is handed to the detail screen by hand, because the test starts the
        // two screens separately. This delivery is what updates the count and puts the new comment
        // at the top.
        shadowOf(detail).receiveResult(editor.getIntent(), Activity.RESULT_OK, result);
        assertEquals("评论  (1)", text(detail, R.id.tvCommentNum));
        assertTrue(shows(commentRow(detail, 0), "很实用"));
    }

    @Test
    public void loggedOutReaderIsNotSentToCollectOrComment() throws Exception {
        logout();
        ArticleDetailActivity detail = open(7);
        String collects = text(detail, R.id.tvCollectNum);
        detail.findViewById(R.id.ivCollect).performClick();
        detail.findViewById(R.id.etContent).performClick();
        // Runs queued main-thread work, so that any screen a click would start has been recorded
        // before the check that none was.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        assertEquals(collects, text(detail, R.id.tvCollectNum));
    }
}
