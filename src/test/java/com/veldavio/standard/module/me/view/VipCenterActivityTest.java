/*
 * Tests the member centre and the screens it opens, each starting from the seeded wallet data with
 * account 1 signed in. The @Before method reseeds through Wallet.reset and waits for the nickname,
 * so the profile request has finished and its cached copy exists before a test reads the card or
 * opens screens that use it. Web-backed screens are checked through loadedUrl, the last address
 * their webView loaded, and startNext follows the activity each click started.
 */
package com.veldavio.standard.module.me.view;

import static com.veldavio.standard.TestSupport.followLink;
import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.text;
import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.module.me.view.Wallet.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.widget.GridView;

import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.MainActivity;
import com.veldavio.standard.module.me.model.entity.VipCenterProfile;
import com.veldavio.standard.module.me.view.integral.IntegralMallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VipCenterActivityTest {
    private VipCenterActivity center;

    @Before
    public void openMemberCentre() throws Exception {
        Wallet.reset();
        center = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        // The nickname showing is taken as the sign that the profile has arrived, so the other
        // card fields can be read directly.
        assertTrue(waitFor(() -> "爱做饭的小林".equals(text(center, R.id.tvNickName))));
    }

    @Test
    public void showsTheCardAndCachesIt() throws Exception {
        // The member number is shown with its leading space kept.
        assertEquals(" 8800 1234", text(center, R.id.tvVipNo));
        assertEquals("123.45", text(center, R.id.tvBalance));
        assertEquals("500", text(center, R.id.tvPoint));
        // The balance is cached as a whole number: 12345 here shows as "123.45" on the card.
        assertEquals(12345, ChannelUtils.getInstance().getObject("vipCenterProfile", VipCenterProfile.class).getBalance());
    }

    @Test
    public void aNewAccountHasAZeroCardTopUpAmountsAndThePointsMall() throws Exception {
        // Signs in as a fresh account from ProfileTest.newAccount, whose card must show zero
        // balance and zero points.
        String nickname = ProfileTest.newAccount("13700000021").getNickname();
        VipCenterActivity mine = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        assertTrue(waitFor(() -> nickname.equals(text(mine, R.id.tvNickName))));
        assertEquals("0.00", text(mine, R.id.tvBalance));
        assertEquals("0", text(mine, R.id.tvPoint));
        mine.findViewById(R.id.tvShowBalance).performClick();
        BalanceActivity balance = startNext(mine, BalanceActivity.class);
        balance.findViewById(R.id.tvChargeBalance).performClick();
        ChargeBalanceActivity charge = startNext(balance, ChargeBalanceActivity.class);
        // The grid is filled after a request returns, so its item count is polled.
        assertTrue(waitFor(() -> ((GridView) charge.findViewById(R.id.gridView)).getCount() == 3));
        assertEquals("¥ 0.00", text(charge, R.id.tvBalance));
        mine.findViewById(R.id.tvIntegralMall).performClick();
        IntegralMallActivity mall = startNext(mine, IntegralMallActivity.class);
        assertTrue(waitFor(() -> ((GridView) mall.findViewById(R.id.gvCommodity)).getCount() == 3));
        assertEquals("0", text(mall, R.id.tvIntegral));
    }

    @Test
    public void balanceScreenShowsTheCachedBalanceAndOpensItsHistory() throws Exception {
        center.findViewById(R.id.tvShowBalance).performClick();
        BalanceActivity balance = startNext(center, BalanceActivity.class);
        // The balance screen shows the cached balance with a currency sign and two decimals.
        assertEquals("¥ 123.45", text(balance, R.id.tvBalance));
        balance.findViewById(R.id.tvOperator).performClick();
        assertEquals("https://h5.app.example/#/recharge_detail?accountId=1",
                loadedUrl(startNext(balance, BalanceDetailActivity.class)));
    }

    @Test
    public void payPointsPrivilegesAndDetailsArePagesOfTheAccount() throws Exception {
        // Each of these pages is loaded with accountId=1, taken from the signed-in account.
        center.findViewById(R.id.ivVipNoBarCode).performClick();
        assertEquals("https://h5.app.example/#/pay?accountId=1", loadedUrl(startNext(center, PayActivity.class)));
        center.findViewById(R.id.tvShowPoint).performClick();
        assertEquals("https://h5.app.example/#/point_detail?accountId=1",
                loadedUrl(startNext(center, PointDetailActivity.class)));
        center.findViewById(R.id.ivMemberPrivilege).performClick();
        assertEquals("https://h5.app.example/#/member_privileges?accountId=1",
                loadedUrl(startNext(center, MemberPrivilegeActivity.class)));
        center.findViewById(R.id.tvMemberDetails).performClick();
        assertEquals("https://h5.app.example/#/member_detail?accountId=1",
                loadedUrl(startNext(center, MemberDetailActivity.class)));
        center.findViewById(R.id.tvIntegralMall).performClick();
        startNext(center, IntegralMallActivity.class);
    }

    @Test
    public void barcodeScreenShowsTheCachedMemberNumber() throws Exception {
        VipNoBarCodeActivtiy barcode = Robolectric.buildActivity(VipNoBarCodeActivtiy.class).setup().get();
        assertEquals(" 8800 1234", text(barcode, R.id.tvVipNo));
    }

    @Test
    public void levelPageAndItsExplanationAreLoadedForTheAccount() throws Exception {
        VipLevelActivity level = Robolectric.buildActivity(VipLevelActivity.class).setup().get();
        assertEquals("https://h5.v2.app.example/#/member_level?accountId=1", loadedUrl(level));
        level.findViewById(R.id.tvLevelExplaination).performClick();
        assertEquals("https://h5.app.example/#/level_explain?accountId=1",
                loadedUrl(startNext(level, LevelExplainationActivity.class)));
    }

    /** W3, W16, S6: the level and task pages' links open the task page, a tab of the main screen or the profile. */
    @Test
    public void levelAndTaskPageLinksOpenTheTaskPageATabOrTheProfile() throws Exception {
        // Destroyed at the end: its articles tab takes the article pages' broadcasts.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen must be running so that finishMission links can select one of its tabs.
        MainActivity main = running.get();
        VipLevelActivity level = Robolectric.buildActivity(VipLevelActivity.class).setup().get();
        // The params address is opened in AllMissionActivity with the account id appended.
        followLink(level, "plugin://allMission?params=http://h5.v2.shop.example/#/allMission");
        AllMissionActivity tasks = startNext(level, AllMissionActivity.class);
        assertEquals("http://h5.v2.shop.example/#/allMission?accountId=1", loadedUrl(tasks));
        // publishPost selects the me tab, likeTutorial selects the standard tab, and
        // completeMessage opens ModifyInfoActivity instead. Each link starts an activity that
        // assertStarted must consume in order.
        followLink(level, "plugin://finishMission?taskId=publishPost");
        assertTrue(waitFor(() -> main.findViewById(R.id.tvTabMe).isSelected()));
        assertStarted(level, MainActivity.class);
        followLink(tasks, "plugin://finishMission?taskId=likeTutorial");
        assertTrue(waitFor(() -> main.findViewById(R.id.tvTabStandard).isSelected()));
        assertStarted(tasks, MainActivity.class);
        followLink(tasks, "plugin://finishMission?taskId=completeMessage");
        assertStarted(tasks, ModifyInfoActivity.class);
        // The running main screen comes to the front on the tab the broadcast chose.
        ActivityInfo info = main.getPackageManager().getActivityInfo(new ComponentName(main, MainActivity.class), 0);
        // Robolectric's started-activity queue cannot show that the running instance is reused, so
        // the manifest's singleTask launch mode is checked instead.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        running.destroy();
    }

    /** A store link in the query form hands its values to the page's callback. */
    @Test
    public void aStoreLinkReachesTheCallback() {
        // The link goes straight to the web view client's shouldOverrideUrlLoading, so no page has
        // to load. The storeId and accountId query values reach the callback as strings.
        CommonX5WebView web = new CommonX5WebView(center, false);
        String[] store = new String[2];
        web.setOperatorCallBack(new OperatorCallBack() {
            @Override
            public void toStore(String id, String accountId) {
                store[0] = id;
                store[1] = accountId;
            }
        });
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "plugin://toStore?storeId=3&accountId=1");
        assertEquals("3", store[0]);
        assertEquals("1", store[1]);
    }

    /**
     * Consumes the next started intent, so calls must follow the order in which activities were
     * started.
     */
    private static void assertStarted(Activity from, Class<? extends Activity> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
