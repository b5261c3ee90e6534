/*
 * Tests the login dialogs against the stub server, through the views a user would touch. Before
 * each test the cached profile is removed, a fresh MainActivity is built, and a receiver starts
 * counting "REFRESH_LOGIN_STATE" local broadcasts. Success is judged by the profile that lands in
 * DataCache, that count and the latest toast. Codes are read from the stub's own data, and each
 * platform test passes an identity map to UMShareAPI.signInNextAs before tapping the platform
 * button.
 */
package com.veldavio.standard.login;

import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.umeng.socialize.UMShareAPI;
import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.module.MainActivity;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.view.ArticleDetailActivity;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    private MainActivity main;
    /**
     * Counted by the receiver registered in loggedOut. Tests wait for exactly 1, so a login that
     * sends no broadcast, or two before the check, times out.
     */
    private int loginBroadcasts;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once per class, ahead of every test.
        TestSupport.startServer();
    }

    @Before
    public void loggedOut() {
        // Removed before MainActivity is built, so the activity starts signed out.
        DataCache.getInstance().remove("userProfile");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registered after setup, so only broadcasts sent during the test body are counted.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loginBroadcasts++;
            }
        }, new IntentFilter("REFRESH_LOGIN_STATE"));
    }

    /** The sent code, as the stub keeps it for the phone. */
    public static String sentCode(String phone) {
        // validateCodes is an object keyed by phone number; a phone that was never sent a code
        // gives null.
        JsonNode code = StubServer.data.get("validateCodes").get(phone);
        return code == null ? null : code.asText();
    }

    /** Types the code into an InputCodeLayout. */
    public static void typeCode(View inputCodeLayout, String code) {
        // Every EditText child gets the whole code, not one digit each. Only direct children are
        // looked at, and other views are skipped.
        ViewGroup layout = (ViewGroup) inputCodeLayout;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof EditText) {
                ((EditText) layout.getChildAt(i)).setText(code);
            }
        }
    }

    private LoginDialog openGate() {
        main.showLoginDialog();
        // Lets work that the call posted run before the latest dialog is read; the cast fails if
        // that dialog isn't a LoginDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    private <T extends Dialog> T waitForDialog(Class<T> type) throws Exception {
        // Only the latest dialog counts, so an older dialog that is still open doesn't satisfy the
        // wait.
        assertTrue(waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private UserProfile cachedProfile() {
        // The same entry UserManager reads, so a non-null profile here means the app counts as
        // signed in.
        return DataCache.getInstance().getObject("userProfile", UserProfile.class);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneLoginSendsACodeAndTheCodeLogsIn() throws Exception {
        // The gate: collecting an article while logged out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("articleId", 3);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        // Waits for the collect count to show text, so the tap on collect comes after the
        // article's data is on screen.
        assertTrue(waitFor(() -> !"".equals(((TextView) detail.findViewById(R.id.tvCollectNum)).getText().toString())));
        detail.findViewById(R.id.ivCollect).performClick();
        LoginDialog login = waitForDialog(LoginDialog.class);
        ((EditText) login.findViewById(R.id.etPhone)).setText("13900000011");
        login.findViewById(R.id.tvNext).performClick();
        // The login dialog has to be closed once the code dialog is showing.
        VerificationCodeDialog codeDialog = waitForDialog(VerificationCodeDialog.class);
        assertFalse(login.isShowing());
        assertEquals("登录", text(codeDialog, R.id.tvTitle));
        // The tip shows the number in groups of 3, 4 and 4: 13900000011 becomes 139 0000 0011.
        assertEquals("验证码发送至 139 0000 0011", text(codeDialog, R.id.tvTips));
        // The code the stub stored for this phone, so this is the right code.
        typeCode(codeDialog.findViewById(R.id.inputCodeLayout), sentCode("13900000011"));
        assertTrue(waitFor(() -> cachedProfile() != null && loginBroadcasts == 1));
        assertEquals("13900000011", cachedProfile().getPhoneNumber());
        // The toast reads "login succeeded".
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(codeDialog.isShowing());
        // The screen has taken the login: collecting now goes through.
        detail.findViewById(R.id.ivCollect).performClick();
        // The same tap now goes through, and the toast reads "collected successfully".
        assertTrue(waitFor(() -> "成功收藏".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void phoneChecksComeBeforeAnyCodeIsSent() throws Exception {
        LoginDialog login = openGate();
        login.findViewById(R.id.tvNext).performClick();
        // An empty phone gives the "please enter a phone number" toast.
        assertTrue(waitFor(() -> "请输入手机号码".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) login.findViewById(R.id.etPhone)).setText("2390000001");
        login.findViewById(R.id.tvNext).performClick();
        // A ten-digit number starting with 2 is refused with the "enter a correct phone number"
        // toast, and the stub then holds no code for it.
        assertTrue(waitFor(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(sentCode("2390000001"));
        assertTrue(login.isShowing());
        // Any thread these taps started from LoginDialog's nested classes must have left its
        // looper, or the wait times out.
        assertTrue(waitFor(() -> loopingWorkers(LoginDialog.class) == 0));
    }

    @Test
    public void aWrongCodeFailsWithTheServersMessage() throws Exception {
        // Opens the code dialog straight from MainActivity after a code was requested, skipping
        // the phone dialog.
        main.showVerificationCodeDialog(profileWithPhone("13900000012"));
        VerificationCodeDialog codeDialog = waitForDialog(VerificationCodeDialog.class);
        // Picks a code that can't be the stored one: 111111 when the stub holds 000000, otherwise
        // 000000.
        typeCode(codeDialog.findViewById(R.id.inputCodeLayout), "000000".equals(sentCode("13900000012")) ? "111111" : "000000");
        // The toast reads "wrong code", and nothing may be cached.
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(cachedProfile());
    }

    @Test
    public void resendWaitsOutTheCountdown() throws Exception {
        main.showVerificationCodeDialog(profileWithPhone("13900000013"));
        VerificationCodeDialog codeDialog = waitForDialog(VerificationCodeDialog.class);
        TextView send = (TextView) codeDialog.findViewById(R.id.tvSend);
        // The countdown starts at 59, with the button disabled.
        assertEquals("重新发送(59)", send.getText().toString());
        assertFalse(send.isEnabled());
        // idleFor moves the main looper's clock and runs the countdown's timed steps: 56 s in it
        // is still running, and 4 s more, 60 s in all, end it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(56));
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The button then reads "get again" and is enabled.
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isEnabled());
        ((ObjectNode) StubServer.data.get("validateCodes")).remove("13900000013");
        // The stored code was removed just before this tap, so a code appearing again proves the
        // tap sent a new request.
        send.performClick();
        // The countdown has to restart from 59 along with the new code.
        assertTrue(waitFor(() -> sentCode("13900000013") != null && "重新发送(59)".equals(send.getText().toString())));
        assertFalse(send.isEnabled());
    }

    @Test
    public void weChatLoginSignsInAKnownAccount() throws Exception {
        Map<String, String> identity = new HashMap<>();
        // Keys match those ShareLogin reads; iconurl is left out, so the avatar ShareLogin builds
        // stays null.
        identity.put("openid", "wx-open-1");
        identity.put("unionid", "wx-union-1");
        identity.put("name", "小林");
        UMShareAPI.signInNextAs(identity);
        openGate().findViewById(R.id.llWeiXin).performClick();
        assertTrue(waitFor(() -> cachedProfile() != null && loginBroadcasts == 1));
        // The WeChat identity must sign in as account 1, the same id that TestSupport.login uses.
        assertEquals(1, cachedProfile().getAccountId());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewQqAccountBindsAPhoneFirst() throws Exception {
        Map<String, String> identity = new HashMap<>();
        identity.put("openid", "qq-open-14");
        identity.put("unionid", "qq-union-14");
        identity.put("name", "QQ新人");
        UMShareAPI.signInNextAs(identity);
        openGate().findViewById(R.id.llQQ).performClick();
        // For this identity the flow must go to BindPhoneDialog rather than straight to a login.
        BindPhoneDialog bind = waitForDialog(BindPhoneDialog.class);
        ((EditText) bind.findViewById(R.id.etBindPhone)).setText("13900000014");
        bind.findViewById(R.id.tvBindNext).performClick();
        VerificationCodeDialog codeDialog = waitForDialog(VerificationCodeDialog.class);
        assertFalse(bind.isShowing());
        // Here the code dialog is titled "bind phone number", not "login" as in the phone flow.
        assertEquals("绑定手机号", text(codeDialog, R.id.tvTitle));
        typeCode(codeDialog.findViewById(R.id.inputCodeLayout), sentCode("13900000014"));
        // The cached profile has to combine the bound phone with the platform identity: nickname
        // from name, login type QQ, and the openid.
        assertTrue(waitFor(() -> cachedProfile() != null));
        assertEquals("13900000014", cachedProfile().getPhoneNumber());
        assertEquals("QQ新人", cachedProfile().getNickname());
        assertEquals("QQ", cachedProfile().getLoginType());
        assertEquals("qq-open-14", cachedProfile().getOpenId());
        // As in the phone check, threads started from BindPhoneDialog's nested classes must leave
        // their loopers.
        assertTrue(waitFor(() -> loopingWorkers(BindPhoneDialog.class) == 0));
    }

    /** Threads that a tap on the dialog started and that still sit in a Looper once their work is done. */
    private static long loopingWorkers(Class<? extends Dialog> dialog) {
        // A thread counts when its stack holds both a frame of one of the dialog's nested or
        // anonymous classes (names starting Dialog$) and a Looper frame whose method name ends in
        // loop. For example, a thread running LoginDialog$1.run that sits in Looper.loop counts 1.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(dialog.getName() + "$"))
                        && Arrays.stream(stack).anyMatch(frame -> "android.os.Looper".equals(frame.getClassName())
                        && frame.getMethodName().endsWith("loop")))
                .count();
    }

    private UserProfile profileWithPhone(String phone) throws Exception {
        // As the login dialog does: the code is sent, then the code dialog opens.
        UserProfile profile = new UserProfile();
        profile.setPhoneNumber(phone);
        // The code is requested through LoginApi directly, and only the phone is set on the
        // profile.
        new com.veldavio.standard.module.standard.model.LoginApi().getValidateCode(phone);
        return profile;
    }
}
