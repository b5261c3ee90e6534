/*
 * Tests both settings screens, the one in this package and
 * com.veldavio.standard.module.SettingActivity, against a stub server that is started once per
 * class. Each test sets its own login state through TestSupport, clicks rows, and reads the
 * results from toasts, Robolectric's queue of started activities, DataCache or ChannelUtils, and
 * account fields fetched through ProfileTest.account. Server round trips finish off the test
 * thread, so their effects are polled with waitFor. Dialogs need their positive button clicked,
 * and sometimes the main looper idled, before their effect shows.
 */
package com.veldavio.standard.module.me.view;

import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.text;
import static com.veldavio.standard.TestSupport.withText;
import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.veldavio.common.util.DataCache;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class rather than per test, so no test may rely on another
        // test's login state.
        TestSupport.startServer();
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        TestSupport.login();
        // 1536 bytes is 1536 / 1024 = 1.5 KB. The size is measured over the whole cache directory,
        // so the expected "1.50KB" assumes nothing else is in it.
        File cache = new File(FoodStandardApplication.getInstance().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write(new byte[1536]);
        }
        assertEquals("1.50KB", com.veldavio.standard.module.SettingActivity.getFormattedFileSize(cache.getParentFile()));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.0", text(setting, R.id.tvVersion));
        // The cache size is filled in asynchronously, so the test waits until the view has any
        // text.
        assertTrue(waitFor(() -> !text(setting, R.id.tvCache).isEmpty()));
        setting.findViewById(R.id.llClearCache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The message argument shows the actual size text if the wait times out.
        assertTrue(text(setting, R.id.tvCache), waitFor(() -> "0KB".equals(text(setting, R.id.tvCache))));
        assertTrue(waitFor(() -> !cache.exists()));
        assertEquals("清除完毕", ShadowToast.getTextOfLatestToast());
        // With nothing left to clear, the click answers with a toast at once.
        setting.findViewById(R.id.llClearCache).performClick();
        assertEquals("暂无缓存", ShadowToast.getTextOfLatestToast());
    }

    /** Each settings screen shows its own rows once, none of the other's, and the cache size in its 清除缓存 row. */
    @Test
    public void eachSettingsScreenShowsOnlyItsOwnRows() throws Exception {
        // Both screens are built with the same login and compared row by row. Rows shared by both
        // must appear once in each. The second loop covers rows only the screen in this package
        // has, and the third covers rows only the module screen has.
        TestSupport.login();
        View me = Robolectric.buildActivity(SettingActivity.class).setup().get().getWindow().getDecorView();
        View module = Robolectric.buildActivity(com.veldavio.standard.module.SettingActivity.class).setup().get()
                .getWindow().getDecorView();
        for (String row : new String[]{"清除缓存", "非WiFi下播放视频", "给我们评分", "意见反馈", "退出登录"}) {
            assertEquals(row, 1, withText(me, row).size());
            assertEquals(row, 1, withText(module, row).size());
        }
        for (String row : new String[]{"关于我们", "检查更新"}) {
            assertEquals(row, 1, withText(me, row).size());
            assertEquals(row, 0, withText(module, row).size());
        }
        for (String row : new String[]{"接收新消息通知", "关于悦厨", "用户协议"}) {
            assertEquals(row, 0, withText(me, row).size());
            assertEquals(row, 1, withText(module, row).size());
        }
        for (View screen : new View[]{me, module}) {
            // tvCache is looked up under the parent of the row's label, so each screen's own size
            // view is checked and not just the first match in the window.
            View cacheRow = (View) withText(screen, "清除缓存").get(0).getParent();
            assertTrue(waitFor(() -> !text(cacheRow, R.id.tvCache).isEmpty()));
        }
    }

    @Test
    public void cacheSizeText() {
        // Zero gives "0KB" with no decimals. Below 1024 bytes the size stays in bytes with one
        // decimal. 5242880 = 5 × 1024 × 1024 gives "5.00MB" with two decimals.
        assertEquals("0KB", com.veldavio.standard.module.SettingActivity.formatSize(0));
        assertEquals("512.0Byte", com.veldavio.standard.module.SettingActivity.formatSize(512));
        assertEquals("5.00MB", com.veldavio.standard.module.SettingActivity.formatSize(5242880));
    }

    @Test
    public void rowsOfTheMeSettingsNeedALogin() {
        // When logged out, the logout row is hidden and feedback and the video switch refuse with
        // a toast, while rating and about still work.
        TestSupport.logout();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, setting.findViewById(R.id.tvLogout).getVisibility());
        setting.findViewById(R.id.llFeedBack).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.svVideo).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.llMark).performClick();
        // Rating opens a market link for the app's own package.
        assertEquals("market://details?id=com.veldavio.standard", shadowOf(setting).getNextStartedActivity().getDataString());
        setting.findViewById(R.id.llAboutMe).performClick();
        startNext(setting, AboutMeActivity.class);
    }

    @Test
    public void videoOnMobileDataIsKeptPerAccount() {
        TestSupport.login();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.tvLogout).getVisibility());
        setting.findViewById(R.id.svVideo).performClick();
        // The key is the account id 1 followed by the setting name. Passing false as the default
        // here, and true on the second read, proves that each click really wrote the value.
        assertTrue(DataCache.getInstance().getBoolean("1isNoWifiWatchVideo", false));
        setting.findViewById(R.id.svVideo).performClick();
        assertFalse(DataCache.getInstance().getBoolean("1isNoWifiWatchVideo", true));
        setting.findViewById(R.id.llFeedBack).performClick();
        startNext(setting, FeedBackActivity.class);
    }

    @Test
    public void moduleSettingsSendThePushChoiceAndOpenThePages() throws Exception {
        TestSupport.login();
        com.veldavio.standard.module.SettingActivity setting =
                Robolectric.buildActivity(com.veldavio.standard.module.SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.tvLoginOut).getVisibility());
        setting.findViewById(R.id.slReceiveNewInform).performClick();
        // The module screen turns push off both in ChannelUtils and on the server. Its video
        // setting uses the key without an account prefix, unlike the screen in this package.
        assertFalse(ChannelUtils.getInstance().getBoolean("isReceivePush", true));
        // The server update runs asynchronously, so the account field is polled.
        assertTrue(waitFor(() -> "false".equals(ProfileTest.account("receivePush"))));
        setting.findViewById(R.id.slWatchVideoWithoutWifi).performClick();
        assertTrue(ChannelUtils.getInstance().getBoolean("isNoWifiWatchVideo", false));
        setting.findViewById(R.id.rlProtocol).performClick();
        Intent protocol = shadowOf(setting).getNextStartedActivity();
        assertEquals("http://h5.v2.recipes.example/#/protocol", protocol.getStringExtra("h5url"));
        assertEquals("用户协议", protocol.getStringExtra("title"));
        setting.findViewById(R.id.rlAboutShifan).performClick();
        // The about page's address carries the same version the other screen shows in tvVersion.
        assertEquals("http://h5.v2.recipes.example/#/aboutUs?version=1.0",
                shadowOf(setting).getNextStartedActivity().getStringExtra("h5url"));
        setting.findViewById(R.id.rlFeedBack).performClick();
        startNext(setting, FeedBackActivity.class);
    }

    @Test
    public void genderIsPickedAndSaved() throws Exception {
        TestSupport.login();
        ModifyInfoActivity info = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
        assertEquals("爱做饭的小林", text(info, R.id.tvNickName));
        info.findViewById(R.id.rlChangeGender).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) ((android.view.ViewGroup) shadowOf(picker).getView()).getChildAt(0)).setItemChecked(1, true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handler run before the gender text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("女", text(info, R.id.tvGender));
        assertTrue(waitFor(() -> "FEMALE".equals(ProfileTest.account("gender"))));
        // The success toast follows the server's answer, so it is polled.
        assertTrue(waitFor(() -> "修改性别成功".equals(ShadowToast.getTextOfLatestToast())));
        info.findViewById(R.id.rlChangeNickName).performClick();
        // Nickname and interest screens are started for a result, and receiveResult hands back the
        // value they would return.
        Intent nickname = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ModifyNicknameActivity.class.getName(), nickname.getComponent().getClassName());
        assertEquals("爱做饭的小林", nickname.getStringExtra("nickname"));
        shadowOf(info).receiveResult(nickname, 0x2, new Intent().putExtra("nickname", "小当家"));
        assertEquals("小当家", text(info, R.id.tvNickName));
        info.findViewById(R.id.rlInterest).performClick();
        Intent interest = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CompleteInfoActivity.class.getName(), interest.getComponent().getClassName());
        assertTrue(interest.getBooleanExtra("isEditInterest", false));
        // Interests come back separated by semicolons and are shown separated by commas.
        shadowOf(info).receiveResult(interest, Activity.RESULT_OK, new Intent().putExtra("interest", "川菜;烘焙"));
        assertEquals("川菜,烘焙", text(info, R.id.tvInterestDes));
    }

    @Test
    public void logoutClearsTheCachedProfile() {
        TestSupport.login();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The screen in this package logs out at once, finishes, and clears userProfile in
        // DataCache. The module screen asks for confirmation first, clears userProfile in
        // ChannelUtils and opens LoginActivity.
        setting.findViewById(R.id.tvLogout).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(null, DataCache.getInstance().getString("userProfile", null));
        TestSupport.login();
        com.veldavio.standard.module.SettingActivity module =
                Robolectric.buildActivity(com.veldavio.standard.module.SettingActivity.class).setup().get();
        module.findViewById(R.id.tvLoginOut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, ChannelUtils.getInstance().getString("userProfile", null));
        startNext(module, LoginActivity.class);
    }

    @Test
    public void versionCheckSaysTheAppIsTheLatest() throws Exception {
        // No login is needed here.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.llVersions).performClick();
        assertEquals("正在检查新版本", ShadowToast.getTextOfLatestToast());
        // A "checking" toast shows first. Idling the looper for one second lets the delayed step
        // run, and then the final toast is polled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));
    }
}
