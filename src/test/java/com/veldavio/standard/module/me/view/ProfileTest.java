/*
 * Tests the profile screens: nickname, avatar, signature and the profile form. Each checks both
 * the stub server's stored account and the profile cached in DataCache. newAccount and account are
 * also used by the other me-screen tests: one signs up a phone through the code screen and returns
 * the cached profile, the other reads a field of the first stub account. setUp logs in before
 * every test here. Error paths are forced by queueing a non-JSON reply in StubServer.nextReplies
 * or by caching a profile with an account id the server does not know.
 */
package com.veldavio.standard.module.me.view;

import static com.veldavio.standard.TestSupport.startNext;
import static com.veldavio.standard.TestSupport.text;
import static com.veldavio.standard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.veldavio.common.imageviewselect.view.ImageSelectorActivity;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.TestSupport;
import com.veldavio.standard.login.LoginDialogTest;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.standard.model.LoginApi;
import com.veldavio.stub.OssServer;
import com.veldavio.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Starts the shared stub server once for the class. Each test's setUp then logs in against it.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Signs a new account in as a new user does: a phone login on the code screen. */
    static UserProfile newAccount(String phone) throws Exception {
        // The code is requested first, so the server has a code for this phone that sentCode can
        // read back.
        new LoginApi().getValidateCode(phone);
        VerificationCodeActivity screen = Robolectric.buildActivity(VerificationCodeActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), VerificationCodeActivity.class).putExtra("PHONE", phone)).setup().get();
        LoginDialogTest.typeCode(screen.findViewById(R.id.inputCodeLayout), LoginDialogTest.sentCode(phone));
        // The code screen finishes only once the login has succeeded, so waiting on that makes
        // sure the profile is cached.
        assertTrue(waitFor(screen::isFinishing));
        return ChannelUtils.getInstance().getObject("userProfile", UserProfile.class);
    }

    /**
     * Reads a field of the first stub account, the one the login in setUp uses. A missing field
     * gives Jackson's missing node, whose asText is empty.
     */
    static String account(String field) {
        return StubServer.data.get("accounts").get(0).path(field).asText();
    }

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void profileScreenShowsMeAndChangesTheNickname() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("爱做饭的小林", text(info, R.id.tvNickname));
        assertEquals("13800000001", text(info, R.id.tvPhone));
        info.findViewById(R.id.llNickname).performClick();
        ModifyNicknameActivity modify = startNext(info, ModifyNicknameActivity.class);
        EditText input = modify.findViewById(R.id.etNickname);
        assertEquals("爱做饭的小林", input.getText().toString());
        input.setText("小当家");
        // A reply that is no JSON fails the request as a network failure would.
        StubServer.nextReplies.put("api.foodapp.example/v1/account/updateNickname", "<html>502 Bad Gateway</html>");
        modify.findViewById(R.id.tvOperator).performClick();
        assertTrue(waitFor(() -> "网络请求失败, 请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        modify.findViewById(R.id.tvOperator).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(modify::isFinishing));
        assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小当家", account("nickname"));
        // The nickname screen returns result code 0x2 with the new nickname, for the caller to
        // update its own field.
        assertEquals(0x2, shadowOf(modify).getResultCode());
        assertEquals("小当家", shadowOf(modify).getResultIntent().getStringExtra("nickname"));
        assertEquals("小当家", DataCache.getInstance().getObject("userProfile", UserProfile.class).getNickname());
    }

    /** Answers the picture selector the screen opened with a picture. */
    private static void pickAvatar(Activity screen) throws Exception {
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The fixture picture is copied into the app's cache directory, and the picker result
        // hands back that path.
        File picture = new File(screen.getCacheDir(), "face.png");
        Files.copy(new File("stubs/data/files/avatar1.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result carries a one-item "outputList" of file paths, in the shape the screen reads
        // from the picker.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("outputList", new ArrayList<>(Collections.singletonList(picture.getPath()))));
    }

    @Test
    public void aPickedAvatarIsUploadedAndSaved() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.llAvatar).performClick();
        pickAvatar(info);
        assertTrue(waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast())));
        String avatar = account("avatar");
        // The avatar URL minus the bucket prefix must be a key of an uploaded object. So the
        // picture was uploaded before the account was updated.
        assertTrue(avatar, OssServer.objects.containsKey(avatar.substring("http://oss-bucket.example/".length())));
        assertEquals(avatar, DataCache.getInstance().getObject("userProfile", UserProfile.class).getAvatar());
    }

    @Test
    public void aRefusedAvatarIsReported() throws Exception {
        UserProfile unknown = TestSupport.login();
        // Account 999 is unknown to the stub server, so the avatar update is refused and the
        // failure toast shows.
        unknown.setAccountId(999);
        DataCache.getInstance().put("userProfile", unknown);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.llAvatar).performClick();
        pickAvatar(info);
        assertTrue(waitFor(() -> "修改头像失败,请检查网络后重试".equals(ShadowToast.getTextOfLatestToast())));
        // A reply that is no JSON is reported the same way.
        ShadowToast.reset();
        // Logging in again replaces the cached profile with a valid one. The second failure then
        // comes only from the non-JSON reply queued next.
        TestSupport.login();
        StubServer.nextReplies.put("api.foodapp.example/v1/account/updateAvatar", "<html>502 Bad Gateway</html>");
        info.findViewById(R.id.llAvatar).performClick();
        pickAvatar(info);
        assertTrue(waitFor(() -> "修改头像失败,请检查网络后重试".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The profile form: an avatar changed after the nickname keeps the nickname; with no profile cached it takes a tag page's answer. */
    @Test
    public void profileFormKeepsEditsOfItsScreens() throws Exception {
        ModifyInfoActivity info = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
        info.findViewById(R.id.rlChangeNickName).performClick();
        Intent nickname = shadowOf(info).getNextStartedActivityForResult().intent;
        ModifyNicknameActivity modify = Robolectric.buildActivity(ModifyNicknameActivity.class, nickname).setup().get();
        ((EditText) modify.findViewById(R.id.etNickname)).setText("小当家");
        modify.findViewById(R.id.tvOperator).performClick();
        assertTrue(waitFor(modify::isFinishing));
        // Robolectric does not deliver a finished screen's result on its own. The nickname
        // screen's result code and intent are handed back to the form here.
        shadowOf(info).receiveResult(nickname, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        info.findViewById(R.id.rlChangeAvatar).performClick();
        pickAvatar(info);
        assertTrue(waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast())));
        // The later avatar save must not overwrite the nickname edited just before it in the
        // cached profile.
        assertEquals("小当家", DataCache.getInstance().getObject("userProfile", UserProfile.class).getNickname());

        // With no cached profile, the second form must still open and show an answer handed back
        // from its age page.
        DataCache.getInstance().remove("userProfile");
        ModifyInfoActivity empty = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
        empty.findViewById(R.id.rlAge).performClick();
        shadowOf(empty).receiveResult(shadowOf(empty).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("age", "90后"));
        assertEquals("90后", text(empty, R.id.tvAgeDes));
    }

    @Test
    public void nicknameMustBeGivenAndChanged() {
        ModifyNicknameActivity modify = Robolectric.buildActivity(ModifyNicknameActivity.class,
                new Intent().putExtra("nickname", "美食家")).setup().get();
        EditText input = modify.findViewById(R.id.etNickname);
        // Validation runs before any request, so both toasts below appear at once with no wait. An
        // empty nickname is checked first, then an unchanged one.
        input.setText("");
        modify.findViewById(R.id.tvOperator).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("美食家");
        modify.findViewById(R.id.tvOperator).performClick();
        assertEquals("请修改昵称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signatureIsSavedAndHandedBack() throws Exception {
        ModifyPersonalSignActivity sign = Robolectric.buildActivity(ModifyPersonalSignActivity.class).setup().get();
        EditText input = sign.findViewById(R.id.etSign);
        assertEquals("一日三餐，认真对待", input.getText().toString());
        // The limit is 30 characters. The stored signature has 9, so 30 − 9 = 21 remain.
        assertEquals("还能输入21个字", text(sign, R.id.tvLastNum));
        input.setText("  天天下厨 ");
        sign.findViewById(R.id.tvOperator).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(sign::isFinishing));
        assertEquals("修改签名成功", ShadowToast.getTextOfLatestToast());
        // The server stores the signature as typed, spaces included, while the result intent hands
        // back the trimmed text.
        assertEquals("  天天下厨 ", account("personalSign"));
        // The signature screen returns result code 0x4 to its caller.
        assertEquals(0x4, shadowOf(sign).getResultCode());
        assertEquals("天天下厨", shadowOf(sign).getResultIntent().getStringExtra("personalSign"));
    }

    @Test
    public void signatureMustBeGivenChangedAndShort() {
        ModifyPersonalSignActivity sign = Robolectric.buildActivity(ModifyPersonalSignActivity.class).setup().get();
        EditText input = sign.findViewById(R.id.etSign);
        input.setText("");
        sign.findViewById(R.id.tvOperator).performClick();
        assertEquals("请输入签名内容", ShadowToast.getTextOfLatestToast());
        input.setText("一日三餐，认真对待");
        sign.findViewById(R.id.tvOperator).performClick();
        assertEquals("请修改签名", ShadowToast.getTextOfLatestToast());
        input.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        // Thirty characters exactly reach the limit, so 0 remain.
        assertEquals("还能输入0个字", text(sign, R.id.tvLastNum));
        input.setSelection(30);
        // Inserting a 31st character is refused with a toast, and the text stays at 30 characters.
        input.getText().insert(30, "多");
        assertEquals("您输入的字数超过限制", ShadowToast.getTextOfLatestToast());
        assertEquals(30, input.getText().length());
    }
}
