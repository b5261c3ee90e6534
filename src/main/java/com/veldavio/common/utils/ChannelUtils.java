/*
 * Adds numeric reads on top of DataCache's text entries, parsing the stored text back into
 * numbers.
 */
package com.veldavio.common.utils;

import com.veldavio.common.util.DataCache;

/**
 * The same key/value store as DataCache (one SharedPreferences file), so a value written through
 * either class is read through the other. Numbers put through put() are kept as text.
 */
public class ChannelUtils extends DataCache {
    private static ChannelUtils instance;

    public static synchronized ChannelUtils getInstance() {
        if (instance == null) {
            instance = new ChannelUtils();
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        // The value goes through float, so any fraction is cut off: a stored 2.7 reads as 2 and a
        // stored 12 as 12.
        return (int) getFloat(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        try {
            // A missing key returns the default's own text, which parses back to the default;
            // non-numeric text lands in the catch.
            return Float.parseFloat(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putObject(String key, Object value) {
        put(key, value);
    }

    public void saveObject(String key, Object value) {
        put(key, value);
    }
}
