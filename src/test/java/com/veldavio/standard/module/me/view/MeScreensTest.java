/*
 * Tests the logged-in personal screens against the stub server: follows and fans, feedback, the
 * message, interaction and video tabs, stores, picture preview and the web pages. Each test logs
 * in first. It reads the outcome from the screen, the activity result, the cached profile or the
 * stub server's data. The helpers row and rows reach list rows and fragment lists that Robolectric
 * would not otherwise have laid out or bound.
 */
package com.veldavio.standard.module.me.view;

import static com.veldavio.standard.TestSupport.text;
import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.previewpicture.PreviewPictureActivity;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.FileUtils;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.me.model.entity.UserProfile;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /** Lays the list out on a phone-sized screen and returns the row at that adapter position. */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out at exactly 1080 by 4000 pixels makes the RecyclerView bind its
        // rows. Without a layout pass, findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Calling row again after the adapter changes lays the list out anew, which is why the
        // tests fetch rows fresh rather than keeping them.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static JsonNode follows() {
        // Returns the follow list the stub server keeps under the key "1".
        return StubServer.data.get("meFollows").get("1");
    }

    @Test
    public void unfollowingRemovesTheRowAndCountsTheRest() throws Exception {
        // Type 0 opens the follow list; followingAFanBackAddsOne passes 1 for the fan list.
        FocusAndFansActivity activity = Robolectric.buildActivity(FocusAndFansActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvFollowAndFans);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() >= 2));
        int rows = list.getAdapter().getItemCount();
        assertEquals("小厨", text(row(list, 0), R.id.tvNickName));
        assertEquals("未设置签名", text(row(list, 0), R.id.tvPersonalSign));
        assertEquals("已关注", text(row(list, 0), R.id.tvFocusStatus));
        // Unfollowing the first row removes it from the list and from the server, so the second
        // row moves up to position 0.
        row(list, 0).findViewById(R.id.rlFocusStatus).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == rows - 1));
        assertEquals("大勺", text(row(list, 0), R.id.tvNickName));
        // A plain text check that no "2" remains anywhere in the serialized follow list.
        assertFalse(follows().toString().contains("2"));
        // The screen reports the change with result code 3 and the new count. It writes the same
        // count into the cached profile.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(rows - 1, shadowOf(activity).getResultIntent().getIntExtra("focusNum", -1));
        assertEquals(rows - 1, ChannelUtils.getInstance().get("userProfile", UserProfile.class).getFocusNum());
    }

    @Test
    public void followingAFanBackAddsOne() throws Exception {
        FocusAndFansActivity activity = Robolectric.buildActivity(FocusAndFansActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvFollowAndFans);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        View fan = row(list, 1);
        assertEquals("面点师", text(fan, R.id.tvNickName));
        assertEquals("关注", text(fan, R.id.tvFocusStatus));
        fan.findViewById(R.id.rlFocusStatus).performClick();
        // The status text changes right after the tap, before the result code 4 of the finished
        // request is awaited.
        assertEquals("已关注", text(fan, R.id.tvFocusStatus));
        assertTrue(waitFor(() -> shadowOf(activity).getResultCode() == 4));
        // After following back, the reported follow count is 1.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("focusNum", -1));
        assertTrue(follows().toString().contains("4"));
        // The avatar opens the profile screen, which shows my own profile.
        row(list, 1).findViewById(R.id.rlInfo).performClick();
        UserInfoActivity info = TestSupport.startNext(activity, UserInfoActivity.class);
        assertEquals("爱做饭的小林", text(info, R.id.tvNickname));
    }

    @Test
    public void feedbackIsSentOnceWritten() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.tvOperator).performClick();
        // An empty text is refused before any request is made.
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etContent)).setText("希望多些素菜");
        // A reply that is no JSON fails the request as a network failure would.
        StubServer.nextReplies.put("api.foodapp.example/v1/account/feedback", "<html>502 Bad Gateway</html>");
        // The queued non-JSON reply fails this first request. The retry below gets a normal reply
        // and closes the screen.
        activity.findViewById(R.id.tvOperator).performClick();
        assertTrue(waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        activity.findViewById(R.id.tvOperator).performClick();
        // The message argument shows the latest toast if the screen never finishes.
        assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(activity::isFinishing));
        assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonNode feedback = StubServer.data.get("meFeedback");
        // The new feedback is the last entry the stub server stored.
        assertEquals("希望多些素菜", feedback.get(feedback.size() - 1).get("content").asText());
    }

    /**
     * Finds the first fragment of the given class whose view exists and returns the item count of
     * its IRecyclerView's inner adapter. It returns -1 while no such fragment has a view, so
     * waitFor keeps polling.
     */
    static int rows(Activity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return ((IRecyclerView) fragment.getView().findViewById(R.id.recycleView)).getIAdapter().getItemCount();
            }
        }
        return -1;
    }

    @Test
    public void messageCentreListsItsPagesWithBadges() throws Exception {
        // The badge counts come from the profile's message block: two comments, no new fans and
        // five notices.
        UserProfile profile = JsonUtil.fromJson("{\"accountId\":1,\"message\":{\"newCommentNum\":2,\"newFansNum\":0,\"newNoticeNum\":5}}",
                UserProfile.class);
        ChannelUtils.getInstance().put("userProfile", profile);
        // The same profile goes into both caches, so the screen finds it whichever cache it reads.
        DataCache.getInstance().put("userProfile", profile);
        Activity activity = Robolectric.buildActivity(ThreeTabActivity.class, new Intent().putExtra("TAB", "MESSAGE")).setup().get();
        ViewGroup tabs = activity.findViewById(R.id.commonTablayout);
        assertEquals(3, tabs.getChildCount());
        // Child 1 of each tab holds the badge. A zero count hides it, as on the fans tab.
        assertEquals("2", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, ((ViewGroup) tabs.getChildAt(1)).getChildAt(1).getVisibility());
        assertEquals("5", ((TextView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(1)).getText().toString());
        // One wait polls all three fragments' row counts until every page has loaded.
        assertTrue(waitFor(() -> rows(activity, CommentMessageFragment.class) == 1 && rows(activity, NoticeFragment.class) == 1
                && rows(activity, NewFansFragment.class) == 2));
    }

    @Test
    public void interactionAndVideoPagesListMine() throws Exception {
        Activity interaction = Robolectric.buildActivity(ThreeTabActivity.class, new Intent().putExtra("TAB", "INTERACTION")).setup().get();
        assertTrue(waitFor(() -> rows(interaction, JoinPostFragment.class) == 1 && rows(interaction, LikePostFragment.class) == 1
                && rows(interaction, LikeShowPictureFragment.class) == 1));
        Activity video = Robolectric.buildActivity(ThreeTabActivity.class, new Intent().putExtra("TAB", "VIDEO")).setup().get();
        // The video tab set has only two pages.
        assertEquals(2, ((ViewGroup) video.findViewById(R.id.commonTablayout)).getChildCount());
        assertTrue(waitFor(() -> rows(video, LikeShortVideoFragment.class) == 1 && rows(video, LikeTutorialFragment.class) == 1));
    }

    @Test
    public void storesCanBeCalledCopiedAndTheirPicturesPreviewed() throws Exception {
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        View store = row(list, 0);
        assertEquals("悦厨旗舰店", text(store, R.id.tvStore));
        store.findViewById(R.id.llPhone).performClick();
        // The phone row starts a dial intent with the store's number; ACTION_DIAL does not place
        // the call.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-12345678", dial.getDataString());
        // The address row copies the address to the system clipboard and confirms with a toast.
        store.findViewById(R.id.llAddress).performClick();
        assertEquals("成功复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("深圳市南山区科技园1号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        GridView pictures = store.findViewById(R.id.gvPicture);
        assertEquals(2, pictures.getChildCount());
        // Tapping the second picture opens the preview with both paths and starts it at index 1.
        pictures.getChildAt(1).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), preview.getComponent().getClassName());
        List<String> paths = preview.getStringArrayListExtra("imagePathList");
        assertEquals(2, paths.size());
        assertEquals(1, preview.getIntExtra("curPos", -1));
    }

    @Test
    public void aPreviewedPictureIsSavedOnLongPress() throws Exception {
        String url = "https://api.foodapp.example/files/me_store.png";
        PreviewPictureActivity preview = Robolectric.buildActivity(PreviewPictureActivity.class, new Intent()
                .putStringArrayListExtra("imagePathList", new ArrayList<>(Arrays.asList(url, url)))).setup().get();
        File folder = new File(FileUtils.getImageDir());
        // A folder that does not exist yet counts as holding no files.
        int saved = folder.exists() ? folder.list().length : 0;
        ((ViewGroup) preview.findViewById(R.id.viewPager)).getChildAt(0).performLongClick();
        // The long press opened a dialog whose save button writes the picture into the image
        // folder, leaving one more file than before.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(saved + 1, folder.list().length);
        // A tap closes the preview.
        ((ViewGroup) preview.findViewById(R.id.viewPager)).getChildAt(0).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void savingWithTheImageLoaderOffClosesTheLoadingDialog() {
        // With the isGlide flag false, the test checks only that the save's loading dialog closes.
        ChannelUtils.getInstance().putBoolean("isGlide", false);
        try {
            PreviewPictureActivity preview = Robolectric.buildActivity(PreviewPictureActivity.class, new Intent().putExtra("isLocPic", true)
                    .putStringArrayListExtra("imagePathList", new ArrayList<>(Arrays.asList("stubs/data/files/me_store.png")))).setup().get();
            ((ViewGroup) preview.findViewById(R.id.viewPager)).getChildAt(0).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, the latest dialog must have been dismissed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Removing the flag in finally clears it even when an assertion fails.
            ChannelUtils.getInstance().remove("isGlide");
        }
    }

    private static String loaded(Activity activity) {
        // The page's WebView is the first child of llViewContent, and its shadow records the last
        // address loaded.
        WebView webView = (WebView) ((LinearLayout) activity.findViewById(R.id.llViewContent)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void webPagesLoadTheirAddresses() {
        Activity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
        assertEquals("https://web.foodapp.example/code/aboutus.html?version=1.0", loaded(about));
        assertEquals("关于我们", text(about, R.id.tvTitle));
        Activity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals("https://web.foodapp.example/code/connecting.html", loaded(contact));
        // This AboutMeActivity, from the module package, takes its address and title from the
        // intent's h5url and title extras.
        Activity protocol = Robolectric.buildActivity(com.veldavio.standard.module.AboutMeActivity.class, new Intent()
                .putExtra("h5url", "http://h5.v2.recipes.example/#/protocol").putExtra("title", "用户协议")).setup().get();
        assertEquals("http://h5.v2.recipes.example/#/protocol", loaded(protocol));
        assertEquals("用户协议", text(protocol, R.id.tvTitle));
    }
}
