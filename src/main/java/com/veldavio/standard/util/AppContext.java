/*
 * Builds random upload names from a UUID with its dashes removed, which leaves 32 hex characters;
 * getUploadDir wraps one in the picture folder with a .jpg suffix.
 */
package com.veldavio.standard.util;

import java.util.UUID;

/**
 * Names for uploaded pictures: each call gives a new one, so uploads never overwrite each other.
 */
public class AppContext {
    public static String getToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * An object key under the picture folder of the bucket.
     */
    public static String getUploadDir() {
        return "picture/" + getToken() + ".jpg";
    }
}
