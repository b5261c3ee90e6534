/*
 * Reads the id afresh from UserManager on every call, so it follows logins and logouts at once;
 * getUserId gives the same value as getAccountId.
 */
package com.veldavio.standard.util;

/**
 * The signed-in account's id under the names the integral-mall and nutrition screens use
 * (0 when signed out); the state itself is kept by UserManager.
 */
public class LoginHelper {
    private static final LoginHelper instance = new LoginHelper();

    public static LoginHelper getInstance() {
        return instance;
    }

    public int getAccountId() {
        return UserManager.getInstance().getAccountId();
    }

    public int getUserId() {
        return getAccountId();
    }
}
