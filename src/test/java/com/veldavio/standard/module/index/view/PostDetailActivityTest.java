package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.me.model.entity.UserProfile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void aPostShowsItsCommentsAndANewCommentComesOnTop() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setAccountId(1);
        DataCache.getInstance().put("userProfile", profile);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class);
        intent.putExtra("postId", 1);
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> "第一次做蛋糕".equals(((TextView) post.findViewById(R.id.tvPostTitle)).getText().toString())));
        LinearLayout comments = (LinearLayout) post.findViewById(R.id.llPostComments);
        int shown = comments.getChildCount();
        assertEquals("评论 (" + shown + ")", ((TextView) post.findViewById(R.id.tvPostCommentNum)).getText().toString());

        post.findViewById(R.id.tvWriteComment).performClick();
        ToCommentActicity write = TestSupport.startNext(post, ToCommentActicity.class);
        assertEquals(ToCommentActicityTest.POST_PATH, write.getIntent().getStringExtra("path"));
        ((EditText) write.findViewById(R.id.etContent)).setText("好松软");
        write.findViewById(R.id.header_right).performClick();
        assertTrue(waitFor(write::isFinishing));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, comments.getChildCount());
        assertTrue(((TextView) comments.getChildAt(0)).getText().toString().endsWith("好松软"));
        assertEquals("评论 (" + (shown + 1) + ")", ((TextView) post.findViewById(R.id.tvPostCommentNum)).getText().toString());
    }
}
