/*
 * Checks that the scanner screen acts only on codes that point to a video. Such a code opens the
 * video detail with the id taken from the code and closes the scanner. Any other code starts
 * nothing and leaves the scanner open. The show helper hands a code's text, as UTF-8 bytes, to the
 * scan view as a preview frame.
 */
package com.veldavio.standard.module.search.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veldavio.standard.R;
import com.veldavio.standard.module.index.view.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private ScanActivity open() {
        return Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    /** The camera stand-in reads this text as the code in view. */
    private void show(ScanActivity activity, String code) {
        ((ZBarView) activity.findViewById(R.id.zxingview)).onPreviewFrame(code.getBytes(StandardCharsets.UTF_8), null);
    }

    @Test
    public void aVideoCodeOpensTheVideo() {
        ScanActivity activity = open();
        // The id 7 is read from the videoId parameter, even with a further parameter after it, and
        // arrives as an int extra.
        show(activity, "http://h5.foodapp.example/#/TopicDetail?videoId=7&from=qr");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, detail.getIntExtra("videoId", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherCodesAreIgnored() {
        ScanActivity activity = open();
        // One code has a videoId that is not a number, and the other lacks the address form of the
        // first test. Neither one is acted on.
        show(activity, "videoId=abc&x=1");
        show(activity, "https://example.com/?videoId=7");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
