/*
 * Robolectric tests for a full-screen pager of short videos, checking how playback reacts to the
 * kind of network. open() starts the activity with two videos at position 0. network() fakes the
 * active connection through the ConnectivityManager shadow, and firstVideo() finds the video view
 * inside the pager's first child. Each test first waits until the pager has bound one page. It
 * then fires the prepared callback by hand through the view's shadow, since nothing decodes media
 * here. Finally it checks the playing state against the mobile-data prompt, the stored consent
 * flag and taps on the root view.
 */
package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.index.model.entity.LableShortVideoBean;
import com.veldavio.standard.widget.DiyVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * Builds two beans with ids 1 and 2 whose paths end in short1 and short2. Position 0 makes the
     * first of them the page shown. setup() drives the activity through create, start and resume
     * before returning it.
     */
    private VideoActivity open() {
        ArrayList<LableShortVideoBean> videos = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            LableShortVideoBean video = new LableShortVideoBean();
            video.setVideoId(i);
            video.setVideoUrl("https://api.company.example/files/short" + i + ".mp4");
            videos.add(video);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("shortVideo", videos);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /**
     * Only valid once the pager has a child: before that getChildAt(0) is null and this throws, so
     * callers wait on the child count first.
     */
    private DiyVideoView firstVideo(VideoActivity activity) {
        RecyclerView pager = (RecyclerView) activity.findViewById(R.id.recycler_pager);
        return (DiyVideoView) pager.getChildAt(0).findViewById(R.id.video_view);
    }

    /**
     * Replaces the active network with a connected one of the given ConnectivityManager type. It
     * is shared by every later lookup in the same test.
     */
    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onMobileDataThePagerAsksOnceThenPlaysAndATapPauses() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // Clearing the stored consent makes the activity ask before playing on mobile data. The
        // end of the test checks that accepting sets it back to true.
        ChannelUtils.getInstance().putBoolean("isNoWifiWatchVideo", false);
        VideoActivity activity = open();
        // The pager shows one page at a time, so a child count of 1 means the first video has been
        // bound.
        assertTrue(waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycler_pager)).getChildCount() == 1));
        DiyVideoView video = firstVideo(activity);
        assertEquals("https://api.company.example/files/short1.mp4", shadowOf(video).getVideoPath());
        // The shadow never prepares media itself. Invoking its listener here is what starts the
        // activity's play logic, and the new MediaPlayer only fills the parameter.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前非WIFI网络, 继续播放可能产生流量费用,是否继续播放?", shadowOf(dialog).getMessage().toString());
        // While the prompt is open, prepared alone must not start playback.
        assertFalse(video.isPlaying());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper, so playback has started before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
        assertTrue(ChannelUtils.getInstance().getBoolean("isNoWifiWatchVideo", false));

        // Taps on the root view toggle playback: the first pauses, the second resumes.
        activity.findViewById(R.id.root_view).performClick();
        assertFalse(video.isPlaying());
        activity.findViewById(R.id.root_view).performClick();
        assertTrue(video.isPlaying());
    }

    @Test
    public void onWifiItPlaysAtOnceAndWithoutNetworkItOnlySaysSo() throws Exception {
        // On Wi-Fi no prompt is expected, so playback starts as soon as prepared fires.
        network(ConnectivityManager.TYPE_WIFI);
        VideoActivity activity = open();
        assertTrue(waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycler_pager)).getChildCount() == 1));
        DiyVideoView video = firstVideo(activity);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());

        activity.findViewById(R.id.root_view).performClick();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection. The second tap then shows the offline
        // toast instead of resuming, and the video stays paused from the first tap.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.root_view).performClick();
        assertEquals("当前网络连接不可用, 请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(video.isPlaying());
    }
}
