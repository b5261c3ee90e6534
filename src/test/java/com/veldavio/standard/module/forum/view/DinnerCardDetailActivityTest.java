/*
 * Tests DinnerCardDetailActivity for card 1 against the stub server as a logged-in user. The tall
 * screen in @Config gives the list room to lay out every comment row, which the getChildAt lookups
 * rely on. Each test opens the card and waits until its text and the comment 看着就好吃 are shown.
 * Helpers find rows by displayed text, read reply lines, type into the latest input dialog and
 * look up stored comments in StubServer.data by content, so each test checks both the screen and
 * what the server holds.
 */
package com.veldavio.standard.module.forum.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.index.view.VideoDetailActivity;
import com.veldavio.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * F8-F13: a dinner card's page, its comments, replies, likes and deletes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DinnerCardDetailActivityTest {
    private DinnerCardDetailActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void open() throws Exception {
        TestSupport.login();
        activity = Robolectric.buildActivity(DinnerCardDetailActivity.class, new Intent().putExtra("cardId", 1)).setup().get();
        assertTrue(waitFor(() -> shows(activity, "今晚的番茄炒蛋") && shows(activity, "看着就好吃")));
    }

    /** The bar under the list; the rows hold views of the same id. */
    private View commentBar() {
        // The bar is the first child of tvLike's parent; going through the parent avoids a lookup
        // that could land inside a comment row.
        return ((android.view.ViewGroup) activity.findViewById(R.id.tvLike).getParent()).getChildAt(0);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rvComment);
    }

    /** The comment row showing this text. */
    private View row(String content) {
        RecyclerView list = list();
        // Only rows attached to the RecyclerView are searched; an unattached row raises the
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), content)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + content);
    }

    /** A reply line under the comment "看着就好吃". */
    private String reply(int index) {
        android.view.ViewGroup replies = row("看着就好吃").findViewById(R.id.replyArea);
        // Gives "" when there are fewer reply lines than index, so polled conditions can run
        // before the reply arrives.
        return index < replies.getChildCount() ? ((TextView) replies.getChildAt(index)).getText().toString() : "";
    }

    private void send(String text) {
        // Relies on the input dialog being the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText(text);
        dialog.findViewById(R.id.llTextPost).performClick();
    }

    private static JsonNode comment(String content) {
        for (JsonNode comment : StubServer.data.withArray("forumComments")) {
            if (content.equals(comment.path("content").asText())) {
                return comment;
            }
        }
        // null when no stored comment has this content, which is how the delete test sees the
        // removal.
        return null;
    }

    @Test
    public void showsTheCardAndOpensItsVideo() {
        assertTrue(shows(activity, "番茄炒蛋"));
        // A reply line shows the replier, the person replied to and the text.
        assertTrue(reply(0).contains("厨房老张 回复甜品阿月: 谢谢夸奖"));
        activity.findViewById(R.id.tvVideo).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The video page receives videoId 1.
        assertEquals(1, next.getIntExtra("videoId", 0));
    }

    @Test
    public void commentGoesFirstAndEmptyTextIsRefused() throws Exception {
        commentBar().performClick();
        // Empty text only produces a toast, and the second send types into the same dialog.
        send("");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        send("晚饭好香");
        // A new top-level comment appears at child 2 and is stored with detailId 1, the card, and
        // replyTo 0.
        assertTrue(waitFor(() -> shows(list().getChildAt(2), "晚饭好香")));
        JsonNode stored = comment("晚饭好香");
        assertEquals(1, stored.path("detailId").asInt());
        assertEquals(0, stored.path("replyTo").asInt());
    }

    @Test
    public void replyTargetsTheCommentAndTheNextTopLevelCommentIsNoReply() throws Exception {
        // ivReply targets that row's comment: stored with replyTo 1, atAccountId 3 and commentType
        // 2.
        row("看着就好吃").findViewById(R.id.ivReply).performClick();
        send("我来学");
        assertTrue(waitFor(() -> comment("我来学") != null));
        JsonNode reply = comment("我来学");
        assertEquals(1, reply.path("replyTo").asInt());
        assertEquals(3, reply.path("atAccountId").asInt());
        assertEquals(2, reply.path("commentType").asInt());
        assertTrue(waitFor(() -> reply(1).contains("我来学")));

        // After a reply, the bar starts a top-level comment again: replyTo 0 shows the reply
        // target is not carried over.
        commentBar().performClick();
        send("再来一份");
        assertTrue(waitFor(() -> shows(list().getChildAt(2), "再来一份")));
        assertEquals(0, comment("再来一份").path("replyTo").asInt());
    }

    @Test
    public void likingACommentCountsAtOnceAndOnTheServer() throws Exception {
        TextView likes = row("看着就好吃").findViewById(R.id.tvCommentLikeNum);
        int before = Integer.parseInt(likes.getText().toString());
        likes.performClick();
        // The count rises before the server answers; the stored likedBy then includes 1.
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
        assertTrue(waitFor(() -> comment("看着就好吃").path("likedBy").toString().contains("1")));
    }

    @Test
    public void onlyMyOwnCommentCanBeDeleted() throws Exception {
        // The delete icon is visible only on the user's own comment; confirming with tvDelete
        // removes it from the screen and from the server.
        assertEquals(View.GONE, row("看着就好吃").findViewById(R.id.ivDelete).getVisibility());
        View mine = row("我也要做");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ivDelete).getVisibility());
        mine.findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        assertTrue(waitFor(() -> !shows(activity, "我也要做")));
        assertEquals(null, comment("我也要做"));
    }

    @Test
    public void likingTheCardCountsAndTellsTheEventPage() throws Exception {
        TextView like = activity.findViewById(R.id.tvLike);
        assertEquals("1", like.getText().toString());
        // The listener is registered before the tap so the broadcast is caught; its first slot is
        // filled when it arrives.
        final Intent[] broadcast = ForumSupport.listen(activity, "REFRESH_LIKEPICTURE_ACTION");
        like.performClick();
        // The like count goes from 1 to 2 at once, and the stored card ends with two likers.
        assertEquals("2", like.getText().toString());
        assertTrue(waitFor(() -> broadcast[0] != null));
        assertTrue(broadcast[0].getBooleanExtra("isCollectStatus", false));
        assertTrue(waitFor(() -> StubServer.data.withArray("forumCards").get(0).path("likedBy").size() == 2));
        assertNotNull(like.getTag());
        assertFalse(shows(activity, "评论失败"));
    }
}
