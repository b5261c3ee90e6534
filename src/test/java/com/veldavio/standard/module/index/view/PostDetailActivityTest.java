/*
 * A Robolectric test that follows a post from keyword search to its detail screen, then through
 * the comment editor and back. The new comment must show up at once in the open post and also when
 * the post is loaded again. The signed-in account is put into DataCache first, because posting a
 * comment sends it. The editor is checked to receive the post comment path from
 * ToCommentActicityTest.
 */
package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.text;
import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.forum.view.SearchPostActivity;
import com.veldavio.standard.module.me.model.entity.UserProfile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void aPostFoundBySearchShowsItselfAndKeepsANewComment() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setAccountId(1);
        DataCache.getInstance().put("userProfile", profile);
        // Searching runs through the keyboard search action on the search field rather than a
        // button.
        SearchPostActivity search = Robolectric.buildActivity(SearchPostActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.etSearch);
        keyword.setText("吐司");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.rvData);
        // The test waits until a third result row exists and carries a read-count view before it
        // is clicked.
        assertTrue(waitFor(() -> results.getChildCount() > 2 && results.getChildAt(2).findViewById(R.id.tvReadNum) != null));
        results.getChildAt(2).performClick();
        PostDetailActivity post = TestSupport.startNext(search, PostDetailActivity.class);
        assertTrue(waitFor(() -> "全麦吐司".equals(text(post, R.id.tvPostTitle))));
        assertTrue(text(post, R.id.tvPostAuthor).startsWith("甜品阿月"));
        assertEquals("一次发酵就好", text(post, R.id.tvPostContent));
        LinearLayout comments = (LinearLayout) post.findViewById(R.id.llPostComments);
        // The count label must read "评论 (n)", where n equals the number of comment views now
        // shown. This count is the base for the later +1 checks.
        int shown = comments.getChildCount();
        assertEquals("评论 (" + shown + ")", text(post, R.id.tvPostCommentNum));

        post.findViewById(R.id.tvWriteComment).performClick();
        ToCommentActicity write = TestSupport.startNext(post, ToCommentActicity.class);
        // The editor must get the post comment path, which ToCommentActicityTest shares as
        // POST_PATH.
        assertEquals(ToCommentActicityTest.POST_PATH, write.getIntent().getStringExtra("path"));
        ((EditText) write.findViewById(R.id.etContent)).setText("好松软");
        write.findViewById(R.id.header_right).performClick();
        assertTrue(waitFor(write::isFinishing));
        // Idling after the editor finishes lets the open post add the new comment at the top and
        // raise its count to n + 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, comments.getChildCount());
        assertTrue(((TextView) comments.getChildAt(0)).getText().toString().endsWith("好松软"));
        assertEquals("评论 (" + (shown + 1) + ")", text(post, R.id.tvPostCommentNum));
        // The post read again holds the comment.
        PostDetailActivity again = Robolectric.buildActivity(PostDetailActivity.class, post.getIntent()).setup().get();
        // A second instance built from the same intent reloads the post, so its count of n + 1 and
        // its first comment show that the comment was stored.
        assertTrue(waitFor(() -> ("评论 (" + (shown + 1) + ")").equals(text(again, R.id.tvPostCommentNum))));
        LinearLayout kept = (LinearLayout) again.findViewById(R.id.llPostComments);
        assertTrue(((TextView) kept.getChildAt(0)).getText().toString().endsWith("好松软"));
    }
}
