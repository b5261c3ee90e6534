/*
 * Robolectric tests for the nutrition calculator. They sign in an account through DataCache, let
 * the screen load that account's dishes from the server, and check the grouped dish list and the
 * totals block. Seeding goes straight into StubServer.data under "vNutrition", and deletions are
 * checked there too. Because every lookup depends on layout, the helpers accept only rows with
 * real height, and each test waits for the group count before it reads totals.
 */
package com.veldavio.standard.module.index.view;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.index.model.entity.NutritionBean;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NutritiveActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Opens the calculator for this account (signed in; the gate is the login screens'). */
    private NutritiveActivity open(int accountId) {
        UserProfile profile = new UserProfile();
        profile.setAccountId(accountId);
        // The profile has to be in DataCache before the activity is built, because the screen
        // reads the signed-in account when it loads.
        DataCache.getInstance().put("userProfile", profile);
        return Robolectric.buildActivity(NutritiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NutritiveActivity.class)).setup().get();
    }

    private static void dish(int accountId, int videoId, String name, double energy) {
        // Appends one dish record to the server data with a single energy nutrient. Call it before
        // open() so that the load includes it.
        ObjectNode dish = StubServer.data.withArray("vNutrition").addObject();
        dish.put("accountId", accountId).put("videoId", videoId).put("name", name);
        dish.putArray("nutritionList").addObject().put("name", "能量").put("amount", energy).put("unit", "千卡");
    }

    private static int groups(NutritiveActivity activity) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandAbleListView);
        // Returns 0 while no adapter is set, so waitFor can poll this before the first load has
        // finished.
        return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
    }

    /** The row of the dish with this name, as laid out on the screen. */
    private static View dishRow(NutritiveActivity activity, String name) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandAbleListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView dish = (TextView) list.getChildAt(i).findViewById(R.id.tvDishName);
            // Only rows with a nonzero height count, so the clicked row is one that is actually
            // laid out on the screen.
            if (dish != null && name.equals(dish.getText().toString()) && list.getChildAt(i).getHeight() > 0) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no dish " + name + " on the screen");
    }

    /** A totals row, which must be laid out with a height of its own. */
    private static String total(NutritiveActivity activity, int row) {
        RelativeLayout line = (RelativeLayout) ((LinearLayout) activity.findViewById(R.id.llConcourse)).getChildAt(row);
        // The height must be above zero and below a quarter of the root view's height. This fails
        // if a totals row is missing or stretched to fill the screen.
        assertTrue(line.getHeight() > 0 && line.getHeight() < activity.findViewById(R.id.llConcourse).getRootView().getHeight() / 4);
        return ((TextView) line.getChildAt(0)).getText() + " " + ((TextView) line.getChildAt(1)).getText();
    }

    @Test
    public void myDishesAndTheirTotalsAreShownAndOpenTheirVideoOrAllNutrients() throws Exception {
        NutritiveActivity activity = open(1);
        // Account 1's dishes come from the server's existing data, so its two groups and its
        // totals are checked without seeding here.
        assertTrue(waitFor(() -> groups(activity) == 2));
        assertEquals("能量 692.5千卡", total(activity, 0));
        assertEquals("蛋白质 31.75克", total(activity, 1));

        // Tapping the dish name opens that dish's video. Tapping "tvMore" on another dish opens
        // the full nutrient list with the dish name as its title.
        dishRow(activity, "红烧肉").findViewById(R.id.tvDishName).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra("videoId", 0));

        dishRow(activity, "番茄炒蛋").findViewById(R.id.tvMore).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreNutritionActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("番茄炒蛋", more.getStringExtra("title"));
        assertEquals(3, ((NutritionBean) more.getSerializableExtra("nutritionBean")).getNutritionList().size());
    }

    @Test
    public void removingADishTakesItOffTheServerAndTheTotals() throws Exception {
        // Two dishes are seeded for account 7 with energy 300 and 150, so the energy total starts
        // at 300 + 150 = 450.
        dish(7, 3, "可乐鸡翅", 300);
        dish(7, 4, "麻婆豆腐", 150);
        NutritiveActivity activity = open(7);
        assertTrue(waitFor(() -> groups(activity) == 2));
        assertEquals("能量 450千卡", total(activity, 0));

        dishRow(activity, "可乐鸡翅").findViewById(R.id.tvDelete).performClick();
        assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // After 可乐鸡翅 is deleted, one group is left and the total drops to 450 − 300 = 150.
        assertTrue(waitFor(() -> groups(activity) == 1 && "能量 150千卡".equals(total(activity, 0))));
        // Any account 7 record still on the server must be the one with videoId 4, which shows the
        // delete reached the server and not only the screen.
        for (JsonNode dish : StubServer.data.withArray("vNutrition")) {
            assertTrue(dish.path("accountId").asInt() != 7 || dish.path("videoId").asInt() == 4);
        }
        // Both seeded dishes list only energy, so the totals block shows a single row.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llConcourse)).getChildCount());
    }

    @Test
    public void withoutDishesTheEmptyStateShows() throws Exception {
        // These tests seed no dishes for account 9, so the load ends in the empty state.
        NutritiveActivity activity = open(9);
        assertTrue(waitFor(() -> activity.findViewById(R.id.llEmpty).getVisibility() == View.VISIBLE));
        assertEquals("还没加入菜品哦", ((TextView) activity.findViewById(R.id.tvEmptyDes)).getText().toString());
    }
}
