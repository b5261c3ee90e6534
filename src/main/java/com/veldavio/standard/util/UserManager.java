/*
 * Keeps no login state of its own: every query reads the cached profile again, so storing or
 * removing that entry signs in or out at once. toLogin opens the login screen by class name, and
 * goToLogin and login are the same call under other names.
 */
package com.veldavio.standard.util;

import android.app.Activity;
import android.content.Intent;

import com.veldavio.common.util.DataCache;
import com.veldavio.standard.module.me.model.entity.UserProfile;

/**
 * Login state: the user is signed in while a profile is cached under "userProfile".
 */
public class UserManager {
    /**
     * The full login screen, started by its class name.
     */
    public static final String LOGIN_ACTIVITY = "com.veldavio.standard.module.me.view.LoginActivity";
    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private UserProfile getUserProfile() {
        return DataCache.getInstance().getObject("userProfile", UserProfile.class);
    }

    public boolean isLogin() {
        return getUserProfile() != null;
    }

    /**
     * The signed-in account's id, 0 when signed out.
     */
    public int getAccountId() {
        UserProfile profile = getUserProfile();
        return profile == null ? 0 : profile.getAccountId();
    }

    public String getNickName() {
        UserProfile profile = getUserProfile();
        // Signed out gives an empty string rather than null.
        return profile == null ? "" : profile.getNickname();
    }

    public void toLogin(Activity activity) {
        // setClassName takes the name as a string, so this class needs no reference to the login
        // class; a renamed class fails only at run time.
        activity.startActivity(new Intent().setClassName(activity, LOGIN_ACTIVITY));
    }

    public void goToLogin(Activity activity) {
        toLogin(activity);
    }

    public void login(Activity activity) {
        toLogin(activity);
    }
}
