/*
 * Tests AddPostActivity against the stub server with permissions granted and a logged-in user:
 * restoring a draft from the "forumPost" channel entry, the publish checks, the detail-photo
 * picker, the category dialog, upload and posting, the draft dialog on back, and a failed upload.
 * Each test removes the draft and builds a fresh activity. Tests that need a draft write it first
 * and then build a second activity, replacing the field. Repeated publishSays calls walk the
 * checks one at a time: each fix shows the next message, which fixes the order as network, cover,
 * title, description, detail photos and category.
 */
package com.veldavio.standard.module.forum.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.imageviewselect.view.ImageSelectorActivity;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.widget.cropImage.CropImage;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * F7 and F6: publish a post from the forum group screen, its checks in order, and its draft.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPostActivityTest {
    /**
     * Reassigned whenever a test builds a new activity, so the helpers always act on the latest
     * one.
     */
    private AddPostActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void start() {
        // ChannelUtils is a singleton whose entries outlive a test, so a draft saved by another
        // test would otherwise prefill the form.
        ChannelUtils.getInstance().remove("forumPost");
        open();
    }

    private void open() {
        TestSupport.grantPermissions();
        TestSupport.login();
        activity = Robolectric.buildActivity(AddPostActivity.class).setup().get();
    }

    private void publishSays(String toast) {
        // tvOperator is the publish control; the latest toast names the first check that fails.
        activity.findViewById(R.id.tvOperator).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishChecksEachFieldInOrderThenPostsAndDropsTheDraft() throws Exception {
        ChannelUtils.getInstance().putString("forumPost", "{\"name\":\"旧草稿\"}");
        // Built after the draft is written, so this activity restores the title from it.
        activity = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        assertEquals("旧草稿", ((EditText) activity.findViewById(R.id.etName)).getText().toString());
        ((EditText) activity.findViewById(R.id.etName)).setText("");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the network check fails before any field is looked at; the saved
        // NetworkInfo is put back next so the later checks can run.
        shadowOf(network).setActiveNetworkInfo(null);
        publishSays("当前无可用网络连接,请检查网络设置");
        shadowOf(network).setActiveNetworkInfo(connected);
        publishSays("请选择封面图");

        ForumSupport.pickCover(activity, R.id.ivPost);
        publishSays("请输入标题");
        ((EditText) activity.findViewById(R.id.etName)).setText("家常豆腐");
        publishSays("请输入帖子描述");
        ((EditText) activity.findViewById(R.id.etContent)).setText("嫩滑入味");
        publishSays("请选择详情图");

        RecyclerView photos = activity.findViewById(R.id.photoList);
        // At first the list holds only the add tile.
        assertEquals(1, photos.getAdapter().getItemCount());
        photos.getChildAt(0).findViewById(R.id.ivPhoto).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is limited to five pictures.
        assertEquals(5, picker.getIntExtra("MaxSelectNum", 0));
        // Delivers the picker result directly: an "outputList" holding one picture path.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(Arrays.asList(ForumSupport.picture("detail.png")))));
        publishSays("请选择分类");

        // Categories come from the server, so llSelect is clicked again until the dialog's list
        // has entries.
        assertTrue(waitFor(() -> {
            activity.findViewById(R.id.llSelect).performClick();
            return ForumSupport.list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getCount() > 0;
        }));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog fills tvType with the two chosen category names joined by a comma.
        assertTrue(waitFor(() -> "家常菜,快手菜".equals(((TextView) activity.findViewById(R.id.tvType)).getText().toString())));

        // Written just before publishing so the test can see that a successful post removes the
        // draft.
        ChannelUtils.getInstance().putString("forumPost", "{\"name\":\"家常豆腐\"}");
        activity.findViewById(R.id.tvOperator).performClick();
        assertTrue(waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())));
        JsonNode posts = StubServer.data.withArray("forumPosts");
        // The new post is the last entry of forumPosts: group 11, with its cover uploaded to the
        // images host.
        JsonNode post = posts.get(posts.size() - 1);
        assertEquals("家常豆腐", post.path("name").asText());
        assertEquals(11, post.path("groupId").asInt());
        assertTrue(post.path("coverPicture").asText().startsWith("http://images.example/"));
        assertEquals("", ChannelUtils.getInstance().getString("forumPost", ""));
        // A successful publish finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeepsADraftOnlyWhenAsked() throws Exception {
        activity.onBackPressed();
        // Back with untouched fields shows no dialog at all and leaves the screen directly.
        assertEquals(null, ShadowDialog.getLatestDialog());

        open();
        ((EditText) activity.findViewById(R.id.etName)).setText("未完成的帖子");
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // tvSave stores the form as JSON in forumPost, title included.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        assertTrue(ChannelUtils.getInstance().getString("forumPost", "").contains("未完成的帖子"));

        open();
        // The next activity restores the saved title; tvNoSave then clears the draft.
        assertEquals("未完成的帖子", ((EditText) activity.findViewById(R.id.etName)).getText().toString());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNoSave).performClick();
        assertEquals("", ChannelUtils.getInstance().getString("forumPost", ""));
    }

    @Test
    public void theAddTileStaysWhenThePickerOrTheExitDialogIsClosed() throws Exception {
        RecyclerView photos = activity.findViewById(R.id.photoList);
        activity.findViewById(R.id.llSelect).performClick();
        // Backing out of the category selection leaves only the add tile in the photo list.
        activity.onBackPressed();
        assertEquals(1, photos.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.etName)).setText("未完成的帖子");
        // lyBack and the back key both show the exit dialog; tvCancel dismisses it without
        // touching the photo list.
        activity.findViewById(R.id.lyBack).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertEquals(1, photos.getAdapter().getItemCount());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    @Test
    public void aFailedUploadLeavesTheDetailPhotosWithoutTheCover() throws Exception {
        // A path under external storage that the test never creates, so uploading it fails.
        String gone = new File(Environment.getExternalStorageDirectory(), "DCIM/gone.png").getPath();
        // The draft supplies title, content, cover and one detail path, leaving only the category
        // to choose.
        ChannelUtils.getInstance().putString("forumPost", "{\"name\":\"家常豆腐\",\"content\":\"嫩滑入味\",\"coverPicture\":\""
                + ForumSupport.picture("cover.png") + "\",\"detailPicturePath\":[\"" + gone + "\"]}");
        activity = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        assertTrue(waitFor(() -> {
            activity.findViewById(R.id.llSelect).performClick();
            return ForumSupport.list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getCount() > 0;
        }));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "家常菜,快手菜".equals(((TextView) activity.findViewById(R.id.tvType)).getText().toString())));
        activity.findViewById(R.id.tvOperator).performClick();
        assertTrue(waitFor(() -> "上传图片失败,请重试".equals(ShadowToast.getTextOfLatestToast())));
        RecyclerView photos = activity.findViewById(R.id.photoList);
        // After the failure the adapter holds the detail path and the "ADD_PHOTO" marker, with no
        // cover entry added between them.
        assertEquals(Arrays.asList(gone, "ADD_PHOTO"), ((BaseRecyclerAdapter<?>) photos.getAdapter()).getData());
    }
}
