package com.veldavio.standard.module.standard.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.common.imageviewselect.view.ImageSelectorActivity;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.stub.OssServer;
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
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PublishCommentActivityTest {
    private PublishCommentActivity editor;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The editor as the detail screen opens it, for article 4. */
    @Before
    public void open() {
        login();
        TestSupport.grantPermissions();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishCommentActivity.class);
        intent.putExtra("articleId", 4);
        editor = Robolectric.buildActivity(PublishCommentActivity.class, intent).setup().get();
    }

    private static JsonNode newestComment() {
        return StubServer.data.get("articleComments").get(0);
    }

    /** Picks these files in the picture picker, through the add tile. */
    private void pick(String... paths) throws Exception {
        RecyclerView photos = (RecyclerView) editor.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> photos.findViewHolderForAdapterPosition(0) != null));
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPhoto).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(1);
        Intent selector = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals(3, selector.getIntExtra("MaxSelectNum", 0));
        ArrayList<String> picked = new ArrayList<>();
        for (String path : paths) {
            picked.add(path);
        }
        shadowOf(editor).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));
    }

    private static String photo(String name, String seed) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.copy(new File("stubs/data/files/" + seed).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file.getPath();
    }

    private void send(String text) {
        ((EditText) editor.findViewById(R.id.etContent)).setText(text);
        editor.findViewById(R.id.tvOperator).performClick();
    }

    @Test
    public void commentWithPhotosUploadsEachUnderItsOwnKey() throws Exception {
        pick(photo("a.png", "article.png"), photo("b.png", "banner.png"));
        send("两张图");
        assertTrue(waitFor(() -> "发布评论成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("两张图", newestComment().get("content").asText());
        String[] urls = newestComment().get("picture").asText().split(";");
        assertEquals(2, urls.length);
        assertNotEquals(urls[0], urls[1]);
        for (String url : urls) {
            assertTrue(OssServer.objects.containsKey(url.substring("http://images.example/".length())));
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(in.read() >= 0);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void emptyTextOrNoNetworkSendsNothing() throws Exception {
        int comments = StubServer.data.get("articleComments").size();
        send("   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("没有网");
        assertEquals("当前无可用网络连接,请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(comments, StubServer.data.get("articleComments").size());
    }
}
