/*
 * Robolectric tests that open the topic screen for category 1 against a server that TestSupport
 * starts once per class, then check its banner, its two tabbed lists and sharing. Each test first
 * calls open(), which waits until the topic title is loaded, so later steps read a filled screen.
 * The tab helper then finds a tab's fragment and waits until that fragment's list holds the
 * expected number of items.
 */
package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LableThemeActivityTest {

    /**
     * The server must run before any activity is built, because open() fetches the topic as soon
     * as the activity starts.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Builds the activity with categoryId 1 and returns only after the loaded title appears, so
     * every caller starts from the same loaded state.
     */
    private LableThemeActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LableThemeActivity.class);
        intent.putExtra("categoryId", 1);
        LableThemeActivity activity = Robolectric.buildActivity(LableThemeActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> "#快手早餐".equals(((TextView) activity.findViewById(R.id.lable_title)).getText().toString())));
        return activity;
    }

    /**
     * Finds the first attached fragment of the given type and treats its root view as the list. It
     * waits until the adapter holds exactly items entries and at least one row is laid out,
     * because a click needs a child view. It fails if no fragment of that type is attached.
     */
    private static RecyclerView tab(LableThemeActivity activity, Class<? extends Fragment> type, int items) throws Exception {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                RecyclerView list = (RecyclerView) fragment.getView();
                assertTrue(waitFor(() -> list.getAdapter().getItemCount() == items && list.getChildCount() > 0));
                return list;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    public void aTopicShowsItsBannerAndItsShortVideosOpenThePager() throws Exception {
        LableThemeActivity activity = open();
        assertEquals("十分钟做好的早餐", ((TextView) activity.findViewById(R.id.lable_describe)).getText().toString());
        RecyclerView videos = tab(activity, ShortVideoFragment.class, 3);
        // The second row (child 1) is clicked, so the started intent should carry position 1 and
        // the full list of 3 short videos.
        videos.getChildAt(1).performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("position", 0));
        assertEquals(3, ((List<?>) pager.getSerializableExtra("shortVideo")).size());
    }

    @Test
    public void theTutorialTabListsTheTopicsTutorials() throws Exception {
        LableThemeActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.lable_pager)).setCurrentItem(1);
        // Idling the main looper lets the pager attach the second fragment; without it tab() could
        // find no TutorialFragment.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView courses = tab(activity, TutorialFragment.class, 2);
        courses.getChildAt(0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra("videoId", 0));
    }

    @Test
    public void sharingATopicToWeChatReportsSuccess() throws Exception {
        LableThemeActivity activity = open();
        activity.findViewById(R.id.tvLableShare).performClick();
        // The share answer is set to SUCCESS before the WeChat option in the share dialog is
        // tapped, and the success toast is then awaited.
        ShareAction.answerNextWith(ShareAction.Answer.SUCCESS);
        ShadowDialog.getLatestDialog().findViewById(R.id.llWeChat).performClick();
        assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
