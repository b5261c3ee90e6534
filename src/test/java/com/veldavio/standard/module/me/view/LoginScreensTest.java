/*
 * Exercises the login screens against the stub server. Every test starts logged out, because the
 * cached profile is removed before each one. Each test uses its own phone number, so the codes the
 * stub server records never collide. Codes are requested through LoginApi or the screens, read
 * back with sentCode and entered with typeCode. Results are checked in the cached profile, in the
 * finished screen's result and in the stub server's accounts.
 */
package com.veldavio.standard.module.me.view;

import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.waitFor;
import static com.veldavio.standard.login.LoginDialogTest.sentCode;
import static com.veldavio.standard.login.LoginDialogTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.MainActivity;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.model.LoginApi;
import com.veldavio.standard.util.UserManager;
import com.veldavio.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void loggedOut() {
        // Clears any profile that an earlier test cached.
        ChannelUtils.getInstance().remove("userProfile");
    }

    private static UserProfile cachedProfile() {
        return ChannelUtils.getInstance().getObject("userProfile", UserProfile.class);
    }

    private static JsonNode account(String field, String value) {
        // Returns the first stub account whose field, read as text, equals the value, so a numeric
        // id matches its decimal string, as "1" does. A missing field reads as empty text and
        // matches no non-empty value.
        for (JsonNode account : StubServer.data.get("accounts")) {
            if (account.path(field).asText().equals(value)) {
                return account;
            }
        }
        // Returns null when no account matches, so a later get on the result fails the test.
        return null;
    }

    private static VerificationCodeActivity codeScreen(Intent intent) throws Exception {
        // Sets the target class on the caller's intent, so its extras reach the screen. setup runs
        // the screen through to resumed.
        intent.setClass(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class);
        return Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
    }

    @Test
    public void theLoginScreenSendsACodeAndOpensTheCodeScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserManager.getInstance().goToLogin(main);
        LoginActivity login = startNext(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.etPhone)).setText("1390000005");
        login.findViewById(R.id.tvNext).performClick();
        // A ten-digit number is refused at once, without a request. The eleven-digit number below
        // passes.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etPhone)).setText("13900000051");
        login.findViewById(R.id.tvNext).performClick();
        // The code is requested before the next screen starts, so waiting for the started intent
        // also waits for the request.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000051", next.getStringExtra("PHONE"));
        assertTrue(sentCode("13900000051") != null);
    }

    @Test
    public void aNewPhoneLogsInOnTheCodeScreenAndGoesOnToCompleteTheProfile() throws Exception {
        // Requests the code first, so the stub server has one to match when it is typed.
        new LoginApi().getValidateCode("13900000061");
        VerificationCodeActivity screen = codeScreen(new Intent().putExtra("PHONE", "13900000061"));
        assertEquals("139 0000 0061", ((TextView) screen.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("60秒后可", ((TextView) screen.findViewById(R.id.tvTime)).getText().toString());
        typeCode(screen.findViewById(R.id.inputCodeLayout), sentCode("13900000061"));
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The code screen finishes with RESULT_OK once logged in, and a new account goes on to
        // complete its profile.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("13900000061", cachedProfile().getPhoneNumber());
        assertTrue(cachedProfile().isNewAccount());
        startNext(screen, CompleteInfoActivity.class);
    }

    @Test
    public void resendOnTheCodeScreenRestartsTheCountdown() throws Exception {
        VerificationCodeActivity screen = codeScreen(new Intent().putExtra("PHONE", "13900000062"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        screen.findViewById(R.id.llGetVerifyCode).performClick();
        assertTrue(waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(sentCode("13900000062") != null);
        assertFalse(screen.findViewById(R.id.llGetVerifyCode).isClickable());
        // The countdown from the entry is replaced, not run beside the new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        // Ten seconds before resend plus these 55 put the entry countdown at 65, past its 60.
        // Resend stays disabled only because the resend countdown, now at 55, replaced it.
        assertFalse(screen.findViewById(R.id.llGetVerifyCode).isClickable());
        // Six more seconds bring the new countdown to 61, past its 60. Resend is enabled again and
        // the time text is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(screen.findViewById(R.id.llGetVerifyCode).isClickable());
        assertEquals("", ((TextView) screen.findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void aThirdPartyProfileBindsThePhoneOnTheCodeScreen() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setOpenId("wx-open-63");
        profile.setNickname("微信新人");
        profile.setLoginType("WX");
        new LoginApi().getValidateCode("13900000063");
        // Passing a profile that has an open id makes the code screen bind the phone to that
        // account instead of logging in a new one.
        VerificationCodeActivity screen = codeScreen(new Intent().putExtra("PHONE", "13900000063").putExtra("userProfile", profile));
        typeCode(screen.findViewById(R.id.inputCodeLayout), sentCode("13900000063"));
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
        // The stub account found by its open id now carries the phone number.
        assertEquals("13900000063", account("openId", "wx-open-63").get("phoneNumber").asText());
        assertEquals("微信新人", cachedProfile().getNickname());
    }

    @Test
    public void theFirstTimeProfilePicksInterestsAgeAndJobAndSavesThem() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setAccountId(1);
        // Account 1 is cached with no tags, so the screen starts at its first page.
        ChannelUtils.getInstance().put("userProfile", profile);
        CompleteInfoActivity screen = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        // Interests take several picks, and tags 0 and 1 are saved joined by ";".
        pick(screen, 0, 1, "请选择兴趣标签");
        // The age page is tapped twice yet saves a single tag.
        pick(screen, 1, 1, "请选择年龄");
        pick(screen, 2, 0, "请选择职业");
        // Finishing the job page saves all three choices and closes the screen.
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonNode account = account("accountId", "1");
        assertEquals("家常菜;烘焙", account.get("interestTags").asText());
        assertEquals("90后", account.get("ageTag").asText());
        assertEquals("学生", account.get("jobTag").asText());
        assertEquals("90后", cachedProfile().getAgeTag());
    }

    @Test
    public void aJobIsChangedAloneFromTheProfile() throws Exception {
        TestSupport.login();
        // With isEditJob set, the pager holds only the job page, and the operator button saves it
        // alone.
        CompleteInfoActivity screen = Robolectric.buildActivity(CompleteInfoActivity.class,
                new Intent().putExtra("isEditJob", true)).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        assertEquals(1, pager.getAdapter().getCount());
        screen.findViewById(R.id.tvOperator).performClick();
        assertEquals("请选择职业", ShadowToast.getTextOfLatestToast());
        Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
        ((ListView) page.getView().findViewById(R.id.lvTags)).performItemClick(null, 2, 2);
        screen.findViewById(R.id.tvOperator).performClick();
        assertTrue(waitFor(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("自由职业", shadowOf(screen).getResultIntent().getStringExtra("job"));
        assertEquals("自由职业", account("accountId", "1").get("jobTag").asText());
    }

    /** On the page: next without a pick is refused; then picks tags 0..last and goes on. */
    private static void pick(CompleteInfoActivity screen, int page, int last, String refusal) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        assertEquals(page, pager.getCurrentItem());
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(page);
        fragment.getView().findViewById(R.id.tvNext).performClick();
        // Runs posted work so the refusal toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        ListView tags = (ListView) fragment.getView().findViewById(R.id.lvTags);
        for (int i = 0; i <= last; i++) {
            // Clicks positions 0 to last inclusive, so last = 1 makes two picks.
            tags.performItemClick(null, i, i);
        }
        fragment.getView().findViewById(R.id.tvNext).performClick();
    }
}
