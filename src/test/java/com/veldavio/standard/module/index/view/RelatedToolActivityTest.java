/*
 * A Robolectric test that passes the first seeded video's first utensil, decoded from the server's
 * JSON, to the tool screen. It checks the title and the page that the screen's WebView loads.
 */
package com.veldavio.standard.module.index.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.index.model.entity.VideoRelated;
import com.veldavio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelatedToolActivityTest {
    @Test
    public void showsTheToolPageOfTheVideo() throws Exception {
        // The server is started inside the test, because the seeded data is read before the
        // activity is built.
        TestSupport.startServer();
        // The utensil row of the first seeded video, as its video page passes it on.
        String tool = StubServer.data.withArray("vhVideos").get(0).get("utensils").get(0).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedToolActivity.class);
        // The utensil travels as a VideoRelated object under "videoRelated", which is how the
        // video page passes it on.
        intent.putExtra("videoRelated", JsonUtil.json2obj(tool, VideoRelated.class));
        RelatedToolActivity activity = Robolectric.buildActivity(RelatedToolActivity.class, intent).setup().get();
        assertEquals("铸铁锅", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The WebView is expected as the first child of "llViewContent". Its last loaded URL shows
        // which page was requested.
        WebView webView = (WebView) ((LinearLayout) activity.findViewById(R.id.llViewContent)).getChildAt(0);
        assertEquals("https://h5.videohub.example/tool/1", shadowOf(webView).getLastLoadedUrl());
    }
}
