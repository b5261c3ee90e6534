/*
 * Robolectric tests of the comment editor for an article, run against the shared stub servers.
 * Each test fills the content field, clicks the send control, and reads the outcome from toasts,
 * from the latest dialog's hint, from the comments held in StubServer.data and from the objects in
 * OssServer. Before every test the user is logged in, permissions are granted and a fresh editor
 * is opened for article 4, which pick() and send() then act on through its views. StubServer state
 * is shared with other test classes, so a test that counts comments takes its count first.
 */
package com.veldavio.standard.module.standard.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PublishCommentActivityTest {
    /**
     * The activity under test. open() sets it, and two tests replace it with an editor of their
     * own: one for article 999, one whose controller is kept so it can be recreated.
     */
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
        // setup() takes the activity through create, start and resume, so its views and its
        // picture list exist when a test begins.
        editor = Robolectric.buildActivity(PublishCommentActivity.class, intent).setup().get();
    }

    /**
     * Returns the first stored comment, which the tests take to be the one just posted.
     */
    private static JsonNode newestComment() {
        return StubServer.data.get("articleComments").get(0);
    }

    /** Picks these files in the picture picker, through the add tile. */
    private void pick(String... paths) throws Exception {
        RecyclerView photos = (RecyclerView) editor.findViewById(R.id.mRecyclerView);
        // The tile list fills in only after layout, so wait until position 0, the add tile, has a
        // holder before clicking it.
        assertTrue(waitFor(() -> photos.findViewHolderForAdapterPosition(0) != null));
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPhoto).performClick();
        // The click opens a chooser. Its row 1 starts the image selector, while row 0 starts the
        // camera, as aPhotoTakenWhileTheEditorIsRecreatedIsAdded shows.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(1);
        Intent selector = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // Pins the selection limit the editor asks for: at most 3 pictures.
        assertEquals(3, selector.getIntExtra("MaxSelectNum", 0));
        ArrayList<String> picked = new ArrayList<>();
        for (String path : paths) {
            picked.add(path);
        }
        // Hands the paths back as the selector's result under outputList, as though the user had
        // chosen them; receiveResult delivers this straight to the editor's onActivityResult.
        shadowOf(editor).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));
    }

    /**
     * Copies a seed picture from stubs/data/files into the app cache under a new name, so the
     * editor is given a real, readable file, and returns the copy's path. For example,
     * photo("a.png", "article.png") gives <cache>/a.png. REPLACE_EXISTING lets a rerun overwrite
     * an earlier copy.
     */
    private static String photo(String name, String seed) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.copy(new File("stubs/data/files/" + seed).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file.getPath();
    }

    /**
     * Neither waits nor checks anything, so callers wait on the toast or dialog that follows.
     */
    private void send(String text) {
        ((EditText) editor.findViewById(R.id.etContent)).setText(text);
        editor.findViewById(R.id.tvOperator).performClick();
    }

    @Test
    public void commentWithPhotosUploadsEachUnderItsOwnKey() throws Exception {
        // Two different seed files go in under two names, so two separate uploads are expected.
        pick(photo("a.png", "article.png"), photo("b.png", "banner.png"));
        send("两张图");
        // The success toast marks the end of the asynchronous upload-and-post sequence, so every
        // later check waits for it first.
        assertTrue(waitFor(() -> "发布评论成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("两张图", newestComment().get("content").asText());
        // The stored comment keeps its picture URLs in one string joined by ';'. Two picked files
        // must give two entries with different URLs, meaning each upload got its own object key.
        String[] urls = newestComment().get("picture").asText().split(";");
        assertEquals(2, urls.length);
        assertNotEquals(urls[0], urls[1]);
        for (String url : urls) {
            // The part of each URL after the image host prefix is the key OssServer holds the
            // object under. Opening the URL and reading a first byte checks that the object can be
            // fetched and is not empty.
            assertTrue(OssServer.objects.containsKey(url.substring("http://images.example/".length())));
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(in.read() >= 0);
            }
        }
        // After a successful post the editor reports RESULT_OK to whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void emptyTextOrNoNetworkSendsNothing() throws Exception {
        // Counted first, because other tests add comments to the same stub data; neither attempt
        // below may change the count.
        int comments = StubServer.data.get("articleComments").size();
        // Text of spaces only counts as empty, so the empty-content toast appears and nothing is
        // sent.
        send("   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // With no active network, the editor's connectivity check fails before any request is
        // made, giving the no-network toast.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("没有网");
        assertEquals("当前无可用网络连接,请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(comments, StubServer.data.get("articleComments").size());
    }

    @Test
    public void aReplyThatIsNoJsonIsShownAsANetworkFailure() throws Exception {
        // Makes the stub answer the add-comment endpoint with an HTML page instead of JSON. The
        // editor must show this as a network failure and stay open rather than finish.
        StubServer.nextReplies.put("api.app-server.example/v1/common/addComment", "<html>502 Bad Gateway</html>");
        send("回复坏了");
        assertTrue(waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aCommentRefusedAfterItsUploadsIsShownAsFailed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishCommentActivity.class);
        intent.putExtra("articleId", 999);
        // Builds its own editor for article 999, a comment the stub refuses. The refusal comes
        // only after the picked picture has been uploaded.
        editor = Robolectric.buildActivity(PublishCommentActivity.class, intent).setup().get();
        pick(photo("c.png", "article.png"));
        send("文章已删除");
        // The latest dialog shows progress; its tvDownload text turns to the failure message once
        // the refusal arrives.
        TextView hint = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload);
        assertTrue(waitFor(() -> "发表失败".equals(hint.getText().toString())));
        // Advances the main looper 300 ms so the dialog's delayed dismissal runs, after which the
        // dialog must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhotoTakenWhileTheEditorIsRecreatedIsAdded() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishCommentActivity.class);
        intent.putExtra("articleId", 4);
        // Keeps the controller so that this same activity can be recreated later, as happens on a
        // configuration change.
        ActivityController<PublishCommentActivity> controller = Robolectric.buildActivity(PublishCommentActivity.class, intent).setup();
        editor = controller.get();
        // The platform hands the camera's output file to the media provider, which isn't here.
        ContentProvider media = new ContentProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }

            // The abstract members only get fixed answers, since the test goes through call alone.
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // attachInfo gives the provider its context and authority; registerProviderInternal then
        // makes the shadow resolver route MediaStore.AUTHORITY to it.
        media.attachInfo(editor, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        RecyclerView photos = (RecyclerView) editor.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> photos.findViewHolderForAdapterPosition(0) != null));
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPhoto).performClick();
        // Row 0 of the chooser starts the camera.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent camera = shadowOf(editor).getNextStartedActivity();
        // The camera intent names its output file in EXTRA_OUTPUT. The test writes a picture there
        // itself, after the editor has been recreated.
        File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Recreates the editor while the camera is still up, as when the system destroys it in the
        // background. The new instance must still know where the photo was meant to go.
        editor = controller.recreate().get();
        // The output's folder may not exist yet, so it is created before the copy writes the
        // picture the camera would have written.
        taken.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/files/article.png").toPath(), taken.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result Intent carries no data, so the recreated editor must already hold the output
        // path.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
        RecyclerView recreated = (RecyclerView) editor.findViewById(R.id.mRecyclerView);
        // Two items are expected: the add tile and the one photo taken.
        assertEquals(2, recreated.getAdapter().getItemCount());
    }
}
