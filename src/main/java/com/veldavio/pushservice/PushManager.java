/*
 * Keeps the push on/off choice as a boolean "stopped" in the private "push" SharedPreferences. One
 * lazily created instance is shared by all callers.
 */
package com.veldavio.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldavio.standard.FoodStandardApplication;

/**
 * Stand-in for the app's push module, whose push service can't be had here: it keeps whether
 * push is on, and turning it on or off only changes the kept setting.
 */
public class PushManager {
    private static PushManager instance;
    private final SharedPreferences preferences;

    private PushManager() {
        // Reads the application singleton, so getInstance must not run before the application's
        // onCreate has set it.
        preferences = FoodStandardApplication.getInstance().getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    /**
     * synchronized prevents two threads from both seeing null and building separate instances.
     */
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void resumePush() {
        // apply writes asynchronously; the in-memory value changes at once.
        preferences.edit().putBoolean("stopped", false).apply();
    }

    public void stopPush() {
        preferences.edit().putBoolean("stopped", true).apply();
    }
}
