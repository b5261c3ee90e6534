/*
 * Robolectric tests for the comment editor, which serves both post comments and video works and
 * picks its mode from the "path" extra. Each test signs in account 1 through DataCache and opens
 * the editor with postId 1 and videoId 2. It then drives the photo row and the image picker
 * result, and publishes with the header button. The outcome is checked in StubServer.data, in
 * toasts and in the broadcast that is sent.
 */
package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.common.imageviewselect.view.ImageSelectorActivity;
import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.index.model.entity.RightDetilasBean;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ToCommentActicityTest {
    /**
     * Package-private so PostDetailActivityTest can check the path the post screen passes on.
     */
    static final String POST_PATH = "https://api.company.example/app/v1/post/comment/";
    private static final String VIDEO_PATH = "https://api.company.example/app/v1/video/comment/";

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The comment screens send the signed-in account (the login gate is the login screens'). */
    @Before
    public void signedIn() {
        // Runs before each test, because publishing sends the signed-in account's id, which the
        // tests check as 1.
        UserProfile profile = new UserProfile();
        profile.setAccountId(1);
        profile.setNickname("小林");
        DataCache.getInstance().put("userProfile", profile);
    }

    /**
     * Puts both ids in every intent; the path decides which one is used, for example video works
     * are stored with videoId 2.
     */
    private ToCommentActicity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToCommentActicity.class);
        intent.putExtra("postId", 1);
        intent.putExtra("videoId", 2);
        intent.putExtra("path", path);
        return Robolectric.buildActivity(ToCommentActicity.class, intent).setup().get();
    }

    /** Taps the add tile and answers the picker with one photo. */
    private void pickPhoto(ToCommentActicity activity) throws Exception {
        RecyclerView photos = (RecyclerView) activity.findViewById(R.id.rvPhoto);
        shadowOf(Looper.getMainLooper()).idle();
        // The add tile is the last child of the photo row, so it is the one tapped to open the
        // picker.
        photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.ivPhoto).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is asked for at most 3 photos, which matches how many tiles the row can hold.
        assertEquals(3, picker.getIntExtra("MaxSelectNum", 0));
        // A real three-byte file is written so the upload has content to send.
        File photo = File.createTempFile("dish", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picked paths come back under "outputList" with RESULT_OK. The main looper is then
        // idled so the row is rebuilt.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));
        shadowOf(Looper.getMainLooper()).idle();
        // One photo plus the add tile makes 2 items.
        assertEquals(2, photos.getAdapter().getItemCount());
    }

    /** Three photos fill the row: the last one opens no picker; deleting one brings the add tile back. */
    @Test
    public void threePhotosFillTheRowAndDeletingOneBringsBackTheAddTile() throws Exception {
        ToCommentActicity activity = open(POST_PATH);
        RecyclerView photos = (RecyclerView) activity.findViewById(R.id.rvPhoto);
        shadowOf(Looper.getMainLooper()).idle();
        // With no photos, the only tile (child 0) is the add tile.
        photos.getChildAt(0).findViewById(R.id.ivPhoto).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            picked.add(File.createTempFile("dish", ".jpg").getPath());
        }
        // Three picks fill the row: 3 items and no add tile, so tapping the tile at position 2
        // starts no activity.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));
        shadowOf(Looper.getMainLooper()).idle();
        photos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivPhoto).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(3, photos.getAdapter().getItemCount());

        // Deleting the photo at position 1 leaves two photos. After a second of idling, position 2
        // is the add tile again: it has no delete icon, and tapping it opens the picker.
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDelete).getVisibility());
        assertEquals(View.GONE, photos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivDelete).getVisibility());
        photos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivPhoto).performClick();
        assertEquals(ImageSelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets the text and taps the header's right button, which is where publishing starts.
     */
    private void publish(ToCommentActicity activity, String text) {
        ((EditText) activity.findViewById(R.id.etContent)).setText(text);
        activity.findViewById(R.id.header_right).performClick();
    }

    @Test
    public void aPostCommentWithAPhotoIsUploadedPostedAndAnnounced() throws Exception {
        ToCommentActicity activity = open(POST_PATH);
        assertEquals("评论", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        pickPhoto(activity);
        publish(activity, "照着做成功了");
        // The editor finishes only after a successful publish, so waiting on isFinishing covers
        // the upload and the post request.
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // The new comment is checked as the first entry of the first forum post's "commentList",
        // with its text, its account and an uploaded picture URL.
        JsonNode comment = StubServer.data.withArray("forumPosts").get(0).withArray("commentList").get(0);
        assertEquals("照着做成功了", comment.path("content").asText());
        assertEquals(1, comment.path("accountId").asInt());
        assertTrue(comment.path("picture").asText().startsWith("http://images.example/"));
        // The first broadcast must be the refresh action with the new comment attached, which is
        // how an open post screen can show the comment without reloading.
        Intent announced = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("REFRESH_POST_COMMENT_ACTION", announced.getAction());
        assertEquals("照着做成功了", ((RightDetilasBean.CommentListBean) announced.getSerializableExtra("postComment")).getContent());
    }

    @Test
    public void aWorkForAVideoNeedsTextAndAPhoto() throws Exception {
        ToCommentActicity activity = open(VIDEO_PATH);
        assertEquals("上传作品", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        // An empty text is rejected first. With text but no photo, the photo message is shown
        // instead, so text is checked before photos.
        publish(activity, "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        publish(activity, "我的红烧肉");
        assertEquals("请选择要上传的图片", ShadowToast.getTextOfLatestToast());

        pickPhoto(activity);
        publish(activity, "我的红烧肉");
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        JsonNode work = StubServer.data.withArray("vWorks").get(0);
        // The work is stored under "vWorks" with the intent's videoId 2, and a pictureId must be
        // present.
        assertEquals(2, work.path("videoId").asInt());
        assertEquals("我的红烧肉", work.path("content").asText());
        assertNotNull(work.get("pictureId"));
    }
}
