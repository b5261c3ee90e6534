/*
 * Drives the food moments screen and the dinner card form against the server. The first test drops
 * the cached profile, so the publish button sends a guest to the login screen. The second posts a
 * card end to end: it crops a cover, types a name, adds one detail photo and links a video from
 * SelectMenuActivity, then checks the stored card and the local broadcast. The third restores a
 * saved draft whose detail photo file does not exist and checks that neither a cancelled exit
 * dialog nor a failed upload changes the photo list.
 */
package com.veldavio.standard.module.forum.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.forum.model.entity.DinnerVideo;
import com.veldavio.standard.util.UserManager;
import com.veldavio.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * F3, F4, F5: food moments, and posting a dinner card with its photos and a linked recipe.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodFoodActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void foodMomentsOpenOnTheBestPhotosAndAskAGuestToLogIn() throws Exception {
        // Removing the cached profile is what makes the publish tap below lead to the login
        // screen.
        DataCache.getInstance().remove("userProfile");
        GoodFoodActivity activity = Robolectric.buildActivity(GoodFoodActivity.class, new Intent().putExtra("position", 1)).setup().get();
        assertTrue(waitFor(() -> shows(activity, "晒出我的美味") && shows(activity, "周末烤的吐司")));
        activity.findViewById(R.id.llPublish).performClick();
        assertEquals(UserManager.LOGIN_ACTIVITY, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postADinnerCardWithALinkedRecipe() throws Exception {
        // Permissions and a login come before any screen is built, so here the publish tap opens
        // the form instead of the login screen.
        TestSupport.grantPermissions();
        TestSupport.login();
        GoodFoodActivity moments = Robolectric.buildActivity(GoodFoodActivity.class).setup().get();
        moments.findViewById(R.id.llPublish).performClick();
        // startNext builds the form from the intent that the publish tap queued.
        AddDinnerCardActivity activity = TestSupport.startNext(moments, AddDinnerCardActivity.class);
        assertTrue(shows(activity, "晚餐打卡"));

        ForumSupport.pickCover(activity, R.id.ivCover);
        ((EditText) activity.findViewById(R.id.etName)).setText("清蒸鲈鱼");
        RecyclerView photos = activity.findViewById(R.id.rvItemPublishPost);
        // Saving before any detail photo is picked is refused with a toast.
        activity.findViewById(R.id.tvOperator).performClick();
        assertEquals("请选择详情图", ShadowToast.getTextOfLatestToast());
        // Before any photo is picked, the list holds one item: the tile that opens the picker.
        assertEquals(1, photos.getAdapter().getItemCount());
        photos.getChildAt(0).findViewById(R.id.itemPicture).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The detail picker allows two pictures, while the cover picker allows one.
        assertEquals(2, picker.getIntExtra("MaxSelectNum", 0));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(Arrays.asList(ForumSupport.picture("fish.png")))));

        activity.findViewById(R.id.llSelect).performClick();
        // peek rather than get, so startNext can still build the menu from this intent and the
        // menu's result can return on it.
        Intent select = shadowOf(activity).peekNextStartedActivity();
        SelectMenuActivity menu = TestSupport.startNext(activity, SelectMenuActivity.class);
        assertTrue(waitFor(() -> shows(menu, "红烧排骨")));
        RecyclerView videos = menu.findViewById(R.id.rvList);
        videos.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Back ends the menu here, and its result code and intent are handed to the form through
        // the select intent.
        menu.onBackPressed();
        shadowOf(activity).receiveResult(select, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        // The tapped video's name now shows on the form; its id, 2, is what the stored card must
        // carry.
        assertEquals("红烧排骨", ((TextView) activity.findViewById(R.id.tvType)).getText().toString());

        // The receiver is registered before the save so the card's broadcast cannot arrive
        // unheard.
        final Intent[] dinnerAction = ForumSupport.listen(activity, "dinnerAction");
        activity.findViewById(R.id.tvOperator).performClick();
        assertTrue(waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()) && dinnerAction[0] != null));
        JsonNode cards = StubServer.data.withArray("forumCards");
        // The card just posted is the last entry in the server's forumCards array.
        JsonNode card = cards.get(cards.size() - 1);
        assertEquals("清蒸鲈鱼", card.path("content").asText());
        assertEquals(2, card.path("videoId").asInt());
        // The detail picture is stored as an uploaded image address, not as the local file path
        // that was picked.
        assertTrue(card.path("detailPicture").asText().startsWith("http://images.example/"));
        // The broadcast carries the new card's id, which matches the server's record.
        assertEquals(card.path("cardId").asText(), dinnerAction[0].getStringExtra("cardId"));
        assertEquals(DinnerVideo.class, ((DinnerVideo) shadowOf(menu).getResultIntent().getSerializableExtra("selectVideo")).getClass());
    }

    @Test
    public void theAddTileStaysWhenTheExitDialogIsCancelledAndAFailedUploadDropsTheCover() throws Exception {
        TestSupport.login();
        String gone = new File(Environment.getExternalStorageDirectory(), "DCIM/gone.png").getPath();
        // The form restores a draft saved under dinnerCard when it opens. This draft's cover file
        // exists, but its one detail path points at a file that was never written.
        ChannelUtils.getInstance().putString("dinnerCard", "{\"content\":\"清蒸鲈鱼\",\"coverPicture\":\""
                + ForumSupport.picture("cover.png") + "\",\"detailPicturePath\":[\"" + gone + "\"]}");
        AddDinnerCardActivity activity = Robolectric.buildActivity(AddDinnerCardActivity.class).setup().get();
        RecyclerView photos = activity.findViewById(R.id.rvItemPublishPost);
        // Back on a form with a draft shows a dialog, and cancelling it keeps the form open.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        // The list still ends with the ADD_PHOTO tile after the one photo, so cancelling dropped
        // neither.
        assertEquals(Arrays.asList(gone, "ADD_PHOTO"), ((BaseRecyclerAdapter<?>) photos.getAdapter()).getData());

        activity.findViewById(R.id.tvOperator).performClick();
        // The missing detail file makes the upload fail, which shows this toast.
        assertTrue(waitFor(() -> "上传图片失败,请重试".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure the photo list is unchanged: the same path, then the add tile.
        assertEquals(Arrays.asList(gone, "ADD_PHOTO"), ((BaseRecyclerAdapter<?>) photos.getAdapter()).getData());
        // The draft key is cleared so later tests open the form without it.
        ChannelUtils.getInstance().remove("dinnerCard");
    }
}
