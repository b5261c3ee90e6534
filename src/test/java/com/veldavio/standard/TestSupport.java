/*
 * Static helpers shared by the test classes. login and logout write or remove the DataCache entry
 * "userProfile", the key UserManager reads, so a test can switch login state without going through
 * any screen. waitFor and startNext drive Robolectric's main looper and its queue of started
 * activities, while withText, shows and text read what a visible view tree shows.
 */
package com.veldavio.standard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldavio.common.util.DataCache;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: the stub server, a logged-in account, the permissions a user grants, a
 * bounded wait that idles the main looper until work done on other threads has landed, and what a
 * screen shows.
 */
public class TestSupport {
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Logs in account 1 of the stub's data, as the login screens cache it. */
    public static UserProfile login() {
        UserProfile profile = new UserProfile();
        // Account id 1, so anything asking UserManager for the account id gets 1.
        profile.setAccountId(1);
        profile.setNickname("爱做饭的小林");
        profile.setPhoneNumber("13800000001");
        profile.setPersonalSign("一日三餐，认真对待");
        DataCache.getInstance().put("userProfile", profile);
        return profile;
    }

    public static void logout() {
        DataCache.getInstance().remove("userProfile");
    }

    public static void grantPermissions() {
        // After this, runtime permission checks for these five permissions report granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.FLASHLIGHT, Manifest.permission.CALL_PHONE);
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is real time. Each round runs the main looper's pending work, checks the
        // condition, then sleeps 20 ms so other threads can post. The condition is checked only
        // after at least one idle, and false comes back after 10 s for the caller to assert on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Starts the activity that the given activity asked for, with its intent. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // Takes the next intent off the activity's queue of started activities, so a second call
        // looks at the one after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails naming the intent actually found, or null when the activity started nothing.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        }
        // Built from the same intent, so the extras the screen was started with reach it; setup
        // takes it through creation to resumed and visible.
        ActivityController<T> controller = Robolectric.buildActivity(expected, next);
        return controller.setup().get();
    }

    /** Hands a link of the page to the screen's own web view client, as a tap in the page would. */
    public static void followLink(Activity page, String link) {
        WebView web = page.findViewById(R.id.webView);
        // Calls the screen's own WebViewClient directly and ignores its answer, so the effect is
        // whatever that client does for the link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    /** The views under root, all visible, that show this text. */
    public static List<View> withText(View root, String text) {
        List<View> found = new ArrayList<>();
        // A view that isn't VISIBLE returns nothing, and neither do its children, since they are
        // never visited.
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        // The whole text must match exactly; "登录" doesn't match a view showing "登录成功".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    public static boolean shows(View root, String text) {
        return !withText(root, text).isEmpty();
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        // The view must be a TextView or a subclass such as Button or EditText, and it must be
        // found under the given view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
