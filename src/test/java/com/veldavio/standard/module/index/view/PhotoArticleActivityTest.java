/*
 * Robolectric tests for the picture-and-text recipe screen. Each test opens the screen with the
 * step list of the first seeded video, decoded from the server's JSON, and passes it under
 * EXTRA_ARTICLE. The tests cover the first-use tips dialog, whose dismissal is stored in DataCache
 * as "isShowCourseTimeTips", and the per-step countdown timer. The timer is driven only by
 * advancing the main looper's clock.
 */
package com.veldavio.standard.module.index.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.index.model.entity.FoodStep;
import com.veldavio.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoArticleActivityTest {
    /**
     * Holds the activity that open() built last; row() and time() read from it, so open() must be
     * called first.
     */
    private PhotoArticleActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Opens the recipe of the first seeded video as its video page does, with its steps. */
    private PhotoArticleActivity open() {
        // The steps are taken as raw JSON from the first entry of "vhVideos" and decoded into
        // FoodStep objects, so they match what the server stores.
        String steps = StubServer.data.withArray("vhVideos").get(0).get("stepContent").toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoArticleActivity.class);
        intent.putExtra(PhotoArticleActivity.EXTRA_ARTICLE, new ArrayList<>(JsonUtil.json2list(steps, FoodStep.class)));
        activity = Robolectric.buildActivity(PhotoArticleActivity.class, intent).setup().get();
        return activity;
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
        // Goes through the view holder at an adapter position, so the result does not depend on
        // which children happen to be attached.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String time(int position) {
        return ((TextView) row(position).findViewById(R.id.tvTime)).getText().toString();
    }

    /** Each tick is scheduled when its row is drawn again, a frame after the one before. */
    private void idle(int seconds) {
        // Each second gets 1050 ms of looper time, for example idle(2) advances 2100 ms. The extra
        // 50 ms per second covers the frame before the next tick is scheduled. idle(0) only runs
        // tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1050L));
    }

    @Test
    public void showsTheStepsAndTheFirstUseTipsOnce() {
        open();
        assertEquals("图文教程", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        // Tapping "ivKnow" closes the tips and stores false under "isShowCourseTimeTips", so a
        // later open() shows no tips.
        tips.findViewById(R.id.ivKnow).performClick();
        assertFalse(tips.isShowing());
        assertFalse(DataCache.getInstance().getBoolean("isShowCourseTimeTips", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("炒糖色，放入肉块翻炒上色。", ((TextView) row(1).findViewById(R.id.tvArticle)).getText().toString());
        // Step 0 has no timer block, and step 2 shows the start label until it is tapped.
        assertEquals(View.GONE, row(0).findViewById(R.id.rlTime).getVisibility());
        assertEquals("开始计时", time(2));
        // The second open() must not show the dialog again, so the latest dialog is still the
        // closed one.
        open();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void timesAStepWithPauseAndResumeAndAnotherStepResetsIt() throws Exception {
        DataCache.getInstance().putBoolean("isShowCourseTimeTips", false);
        // Registers a 300 ms length with no preparation delay for the raw sound resource, so the
        // player the screen creates can be prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.veldavio.standard/"
                + R.raw.sms_received3), new ShadowMediaPlayer.MediaInfo(300, 0));
        final MediaPlayer[] sound = new MediaPlayer[1];
        // Captures the MediaPlayer the screen creates, so the test can later check that the alarm
        // sound plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
        open();
        shadowOf(Looper.getMainLooper()).idle();
        // After a tap and two seconds the label reads "00:03". As the later test confirms, the
        // shown value runs one ahead of the seconds idled.
        row(2).findViewById(R.id.tvTime).performClick();
        idle(2);
        assertEquals("00:03", time(2));
        // A second tap pauses the timer: five more seconds go by and the label stays at "00:03".
        row(2).findViewById(R.id.tvTime).performClick();
        idle(5);
        assertEquals("00:03", time(2));
        // A third tap resumes counting from where it paused, so one second later the label is
        // "00:04".
        row(2).findViewById(R.id.tvTime).performClick();
        idle(1);
        assertEquals("00:04", time(2));
        idle(1);
        // One second later the step's time is up: the label goes back to the start text and the
        // sound must be playing.
        assertEquals("开始计时", time(2));
        assertTrue(TestSupport.waitFor(() -> sound[0] != null && sound[0].isPlaying()));
        // Starting step 1 while step 2 is running resets step 2 to its start label, so only one
        // step is timed at a time.
        row(2).findViewById(R.id.tvTime).performClick();
        idle(1);
        row(1).findViewById(R.id.tvTime).performClick();
        idle(0);
        assertEquals("开始计时", time(2));
        assertEquals("00:01", time(1));
    }

    /** A timed row drawn again for another reason keeps one tick a second. */
    @Test
    public void aTimedRowDrawnAgainStillCountsOneSecondATick() {
        DataCache.getInstance().putBoolean("isShowCourseTimeTips", false);
        open();
        shadowOf(Looper.getMainLooper()).idle();
        row(2).findViewById(R.id.tvTime).performClick();
        idle(1);
        assertEquals("00:02", time(2));
        ((RecyclerView) activity.findViewById(R.id.mRecyclerView)).getAdapter().notifyItemChanged(2);
        // Rebinding the timed row must not schedule a second tick. After 100 ms and one more
        // second the label advances by exactly one, from "00:02" to "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle(1);
        assertEquals("00:03", time(2));
    }
}
