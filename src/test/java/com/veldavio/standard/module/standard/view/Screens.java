package com.veldavio.standard.module.standard.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavio.common.util.DataCache;
import com.veldavio.standard.module.me.model.entity.UserProfile;

/**
 * What the articles tests look for on screen, and the reader they log in.
 */
class Screens {
    /** The first view under root whose text is the given text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(View root, String text) {
        return withText(root, text) != null;
    }

    /** Scrolls the list to its end, where its load-more listener is asked. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
    }

    /** Logs reader 1 in, as the login dialog leaves it. */
    static UserProfile logIn() {
        UserProfile profile = new UserProfile();
        profile.setAccountId(1);
        profile.setNickname("爱做饭的小林");
        DataCache.getInstance().put("userProfile", profile);
        return profile;
    }

    static void logOut() {
        DataCache.getInstance().remove("userProfile");
    }
}
