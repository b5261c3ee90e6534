/*
 * Opens the photo detail screen either for one comment or, with commentId 0, for the whole card,
 * and checks replies and likes against the server's stored data. open logs in and builds a new
 * screen on each call. stored scans one array of StubServer.data for the entry whose field equals
 * an id. The tall screen qualifier gives the comment list room, so lower rows exist as child
 * views.
 */
package com.veldavio.standard.module.forum.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * F19-F21: a photo comment with its replies; reply to it, like it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PhotoDetailActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    private PhotoDetailActivity open(int commentId) throws Exception {
        TestSupport.login();
        // cardId is always 1, and commentId chooses between one comment's thread and the card with
        // all its comments.
        PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class,
                new Intent().putExtra("commentId", commentId).putExtra("cardId", 1)).setup().get();
        return activity;
    }

    private static JsonNode stored(String key, String field, int id) {
        // Jackson's withArray creates an empty array for a missing key, so a missing key and a
        // failed match both return null.
        for (JsonNode item : StubServer.data.withArray(key)) {
            if (item.path(field).asInt() == id) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void showsTheCommentAndItsRepliesOrTheCardAndItsComments() throws Exception {
        PhotoDetailActivity comment = open(1);
        assertTrue(waitFor(() -> shows(comment, "看着就好吃") && shows(comment, "谢谢夸奖") && shows(comment, "甜品阿月")));
        // commentId 0 opens the card itself, so its caption and its comments show instead of a
        // single thread.
        PhotoDetailActivity card = open(0);
        assertTrue(waitFor(() -> shows(card, "今晚的番茄炒蛋") && shows(card, "看着就好吃")));
    }

    @Test
    public void replyIsPutFirstAndStored() throws Exception {
        PhotoDetailActivity activity = open(1);
        assertTrue(waitFor(() -> shows(activity, "谢谢夸奖")));
        ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.tvLike).getParent()).getChildAt(0)).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("照片真好看");
        dialog.findViewById(R.id.llTextPost).performClick();
        // The new reply is expected at child 2 of the comment list, ahead of the replies that were
        // already shown.
        assertTrue(waitFor(() -> shows(((android.view.ViewGroup) activity.findViewById(R.id.rvComment)).getChildAt(2), "照片真好看")));
        boolean stored = false;
        for (JsonNode reply : StubServer.data.withArray("forumComments")) {
            // |= keeps the flag true once any stored comment has both this text and a replyTo of
            // 1.
            stored |= "照片真好看".equals(reply.path("content").asText()) && reply.path("replyTo").asInt() == 1;
        }
        assertTrue(stored);
    }

    @Test
    public void likeCountsAtOnceOnTheServerAndIsBroadcast() throws Exception {
        PhotoDetailActivity activity = open(1);
        assertTrue(waitFor(() -> shows(activity, "谢谢夸奖")));
        TextView like = activity.findViewById(R.id.tvLike);
        int before = Integer.parseInt(like.getText().toString());
        // The tag says whether the comment is liked now, so the count moves one step the other
        // way. With 5 shown, a liked comment goes to 4 and an unliked one goes to 6.
        int after = before + ((Boolean) like.getTag() ? -1 : 1);
        final Intent[] broadcast = ForumSupport.listen(activity, "REFRESH_LIKEPICTURE_ACTION");
        like.performClick();
        // This is checked right after the click, with no wait, so the count must change before the
        // server answers.
        assertEquals(String.valueOf(after), like.getText().toString());
        assertTrue(waitFor(() -> broadcast[0] != null));
        // The server records likers in likedBy, and its size must reach the same count the screen
        // shows.
        assertTrue(waitFor(() -> stored("forumComments", "commentId", 1).path("likedBy").size() == after));
    }
}
