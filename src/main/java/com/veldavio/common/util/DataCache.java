/*
 * Wraps one private preferences file behind a lazily created singleton, and every call reaches
 * that file through preferences(). put picks the stored form by the value's type, and get reverses
 * only the JSON form, so a key must be read back the way it was written.
 */
package com.veldavio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldavio.standard.FoodStandardApplication;

/**
 * The app's key/value store, kept in SharedPreferences: text, flags and numbers as they are,
 * other objects as JSON.
 */
public class DataCache {
    private static DataCache instance;

    /**
     * Protected so that a subclass can share the same file through its own singleton.
     */
    protected DataCache() {
    }

    /** The application's store, looked up each time, so every instance sees the same one. */
    private SharedPreferences preferences() {
        return FoodStandardApplication.getInstance().getSharedPreferences("data_cache", Context.MODE_PRIVATE);
    }

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background.
        preferences().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void put(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            putString(key, (String) value);
        } else {
            // Numbers and other objects both end up as JSON text; for example, an Integer 5 is
            // stored as the string 5.
            putString(key, JsonUtil.toJson(value));
        }
    }

    public <T> T get(String key, Class<T> clazz) {
        return JsonUtil.fromJson(preferences().getString(key, null), clazz);
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return get(key, clazz);
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
