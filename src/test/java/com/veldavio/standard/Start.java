/*
 * A single test follows the app from its launcher intent. Each loop builds the activity named by
 * the current intent, gives it up to 60 rounds to start another screen, prints what it shows, and
 * goes on with the new intent. The loop ends at the first screen that starts nothing within those
 * rounds.
 */
package com.veldavio.standard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavio.standard.module.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as a phone would (README: the start command): the Application, then the launcher
 * activity that the manifest declares, through the intents to the screens that follow; prints
 * each screen it reaches with the texts it shows. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // The user allows what the splash asks for.
        TestSupport.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The intent's component names the class, so each screen is built as its own type and
            // receives the intent's extras.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            if (activity instanceof GuideActivity) {
                activity.findViewById(R.id.tvEnter).performClick();
            }
            intent = null;
            // Lets the screen run its course, for six seconds at most.
            for (int i = 0; i < 60 && intent == null; i++) {
                // Each round sleeps 20 ms of real time so worker threads can post their results,
                // then moves the main looper 100 ms of virtual time, running any timers due by
                // then.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Printed after the wait, so texts loaded during it are included.
            print(activity);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, since its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; the rest are gathered depth first, in the order the view tree
        // holds them.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
