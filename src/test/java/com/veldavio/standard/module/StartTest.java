/*
 * Robolectric tests for the splash flow against the stub server: SplashActivity caches the
 * advertisement into a file and the "advertisement" preferences, runs a countdown to MainActivity,
 * offers skip, shows GuideActivity on a first launch and opens a tapped ad. The server is started
 * once for the class. Every test begins as a non-first launch except the guide test, which sets
 * the flag itself. The ad tests launch SplashActivity twice in sequence, because only a launch
 * that finds a complete cache from an earlier one has an ad to show. The last test checks
 * MainActivity's tab switch on a broadcast.
 */
package com.veldavio.standard.module;

import static com.veldavio.standard.TestSupport.grantPermissions;
import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.base.config.AppConstants;
import com.veldavio.standard.module.index.view.AdvertisingActivity;
import com.veldavio.standard.util.SearchHistory;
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
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Where the splash screen is expected to store the downloaded ad picture; tests poll for this
     * file to know the download has finished.
     */
    private final File cachedAd = new File(AppConstants.AD_CACHE_DIR + "advertisement.png");

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void notFirstLaunch() {
        // Clearing the flag before each test keeps the splash from routing to GuideActivity; only
        // firstLaunchShowsTheGuideOnce turns it back on.
        SearchHistory.setFirstLaunch(false);
    }

    private SplashActivity launch() {
        // setup() runs create, start and resume, so the countdown and the ad request are already
        // under way when this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private SharedPreferences adPreferences() {
        // Same preference file the app writes adPhotoUrl and adH5 into, read through the test
        // application so those writes are visible.
        return RuntimeEnvironment.getApplication().getSharedPreferences("advertisement", Context.MODE_PRIVATE);
    }

    @Test
    public void launchCachesTheAdAndOpensTheMainScreenAfterTheCountdown() throws Exception {
        grantPermissions();
        SplashActivity splash = launch();
        assertEquals("3s跳过", ((TextView) splash.findViewById(R.id.tvSkip)).getText().toString());
        // The file and the stored picture URL both have to be present, so the condition is polled
        // rather than asserted once.
        assertTrue(waitFor(() -> cachedAd.isFile()
                && "https://api.sample.example/files/ad.png".equals(adPreferences().getString("adPhotoUrl", ""))));
        assertEquals("https://h5.sample.example/ad/1", adPreferences().getString("adH5", ""));
        // Two seconds, then two more, bracket the three-second countdown: after 2 s the splash is
        // still open, after 4 s it has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        startNext(splash, MainActivity.class);
    }

    @Test
    public void deniedPermissionsShowATipAndTheCountdownStillRuns() {
        SplashActivity splash = launch();
        // Request code 1 is answered with five -1 results, the value of
        // PackageManager.PERMISSION_DENIED, and no permission names.
        splash.onRequestPermissionsResult(1, new String[0], new int[]{-1, -1, -1, -1, -1});
        assertEquals("无法获取SD卡权限, 部分功能将无法正常使用.", ShadowToast.getTextOfLatestToast());
        // Four seconds of idling covers the whole countdown, so the denial does not stop the
        // hand-over to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        startNext(splash, MainActivity.class);
    }

    @Test
    public void skipOpensTheMainScreenAtOnce() {
        grantPermissions();
        SplashActivity splash = launch();
        splash.findViewById(R.id.llSkip).performClick();
        // The splash finishes at once on skip, without idling the looper.
        assertTrue(splash.isFinishing());
        startNext(splash, MainActivity.class);
    }

    @Test
    public void firstLaunchShowsTheGuideOnce() {
        SearchHistory.setFirstLaunch(true);
        grantPermissions();
        SplashActivity splash = launch();
        splash.findViewById(R.id.llSkip).performClick();
        // With the flag set, skip leads to the guide instead of MainActivity.
        GuideActivity guide = startNext(splash, GuideActivity.class);
        // The flag is already cleared once the guide is open, so the guide appears on a single
        // launch only.
        assertFalse(SearchHistory.isFirstLaunch());
        guide.findViewById(R.id.tvEnter).performClick();
        startNext(guide, MainActivity.class);
    }

    @Test
    public void tappingTheCachedAdOpensItsPageAndBackLeadsToTheMainScreen() throws Exception {
        grantPermissions();
        // A first launch caches the ad; the next one shows it.
        SplashActivity first = launch();
        // Waiting for a non-empty adH5 as well as the file ensures the second launch finds a
        // complete cache.
        assertTrue(waitFor(() -> cachedAd.isFile() && !adPreferences().getString("adH5", "").isEmpty()));
        first.findViewById(R.id.llSkip).performClick();
        SplashActivity splash = launch();
        // Taps are ignored until openAd has answered.
        assertTrue(waitFor(() -> {
            // The tap is repeated inside the poll until it finishes the splash.
            splash.findViewById(R.id.ivAdvertisement).performClick();
            return splash.isFinishing();
        }));
        AdvertisingActivity ad = startNext(splash, AdvertisingActivity.class);
        assertEquals("新品上市", ((TextView) ad.findViewById(R.id.tvTitle)).getText().toString());
        // The ad page puts its WebView as the first child of llViewContent; it must load the
        // cached adH5 link.
        WebView webView = (WebView) ((LinearLayout) ad.findViewById(R.id.llViewContent)).getChildAt(0);
        assertEquals("https://h5.sample.example/ad/1", shadowOf(webView).getLastLoadedUrl());
        // Back from the ad page leads to MainActivity rather than returning to the finished
        // splash.
        ad.findViewById(R.id.lyBack).performClick();
        startNext(ad, MainActivity.class);
    }

    @Test
    public void tappingAnAdOfAnotherTypeLeavesTheCountdownRunning() throws Exception {
        grantPermissions();
        SplashActivity first = launch();
        assertTrue(waitFor(() -> cachedAd.isFile() && !adPreferences().getString("adH5", "").isEmpty()));
        first.findViewById(R.id.llSkip).performClick();
        startNext(first, MainActivity.class);
        ObjectNode openAd = (ObjectNode) StubServer.data.get("openAd");
        // Editing the stub's openAd node in place changes what the next launch receives: a VIDEO
        // ad with a different picture.
        openAd.put("type", "VIDEO").put("coverPicture", "https://api.sample.example/files/video.png");
        try {
            SplashActivity splash = launch();
            // openAd has answered once its new picture is cached.
            assertTrue(waitFor(() -> "https://api.sample.example/files/video.png".equals(adPreferences().getString("adPhotoUrl", ""))));
            splash.findViewById(R.id.ivAdvertisement).performClick();
            // A tap on an ad that is not of type AD does not finish the splash.
            assertFalse(splash.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            startNext(splash, MainActivity.class);
        } finally {
            // StubServer.data is static and shared, so the original AD type and picture are put
            // back even if an assertion fails.
            openAd.put("type", "AD").put("coverPicture", "https://api.sample.example/files/ad.png");
        }
    }

    @Test
    public void mainScreenSwitchesToTheTabTheBroadcastNames() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.tvTabIndex).isSelected());
        Intent intent = new Intent("indexposition");
        intent.putExtra("indexposition", 2);
        // Both the action and the extra are named "indexposition"; position 2 selects tvTabMe and
        // deselects tvTabIndex. idle() delivers the broadcast on the main looper.
        main.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tvTabMe).isSelected());
        assertFalse(main.findViewById(R.id.tvTabIndex).isSelected());
    }
}
