/*
 * Opens the forum group screen with two groups and waits for the first group's sub-groups and one
 * of its posts to load. It then opens the group panel from the title and taps the second group,
 * expecting that group's posts and name to replace the first. Last, it checks that the publish
 * button starts AddPostActivity. The server starts once for the class, and a login comes first, so
 * the loads run for a signed-in user.
 */
package com.veldavio.standard.module.forum.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.TestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.forum.model.entity.ForumBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * F17: a forum group's posts by sub-group; another group from the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumGroupActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class; the screen loads its groups' posts from this
        // server.
        TestSupport.startServer();
    }

    private static ForumBean.GroupBean group(int id, String name) {
        // Builds the bean from a JSON string holding id, name and a shown status. The name is
        // pasted in unescaped, so it must contain no quote or backslash.
        return JsonUtil.fromJson("{\"groupId\":" + id + ",\"name\":\"" + name + "\",\"showStatus\":true}", ForumBean.GroupBean.class);
    }

    @Test
    public void browseAGroupThenSwitchGroupsAndPublish() throws Exception {
        TestSupport.login();
        ArrayList<ForumBean.GroupBean> groups = new ArrayList<>();
        groups.add(group(1, "家常菜"));
        groups.add(group(2, "烘焙"));
        ForumGroupActivity activity = Robolectric.buildActivity(ForumGroupActivity.class,
                new Intent().putExtra("forumGroup", groups).putExtra("selectGroup", groups.get(0))).setup().get();
        assertTrue(waitFor(() -> shows(activity, "快手菜") && shows(activity, "汤羹") && shows(activity, "十分钟番茄炒蛋")));

        activity.findViewById(R.id.tvForumTitle).performClick();
        RecyclerView panel = activity.findViewById(R.id.rvGroup);
        // The panel shows one row per group passed in, so two rows; child 1 is the second group.
        assertTrue(waitFor(() -> panel.getChildCount() == 2));
        panel.getChildAt(1).performClick();
        assertTrue(waitFor(() -> shows(activity, "面包") && shows(activity, "全麦吐司")));
        // The title follows the chosen group, so after the switch it holds the second group's
        // name.
        assertEquals("烘焙", ((android.widget.TextView) activity.findViewById(R.id.tvForumTitle)).getText().toString());

        activity.findViewById(R.id.tvPublish).performClick();
        assertEquals(AddPostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
