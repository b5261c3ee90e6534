package com.veldavio.standard.module.forum.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavio.common.util.DataCache;
import com.veldavio.standard.module.me.model.entity.UserProfile;

/**
 * What the forum tests share: a signed-in account and the texts a screen shows.
 */
class ForumSupport {
    /** Signs in as the seeded account 1. */
    static void login() {
        UserProfile profile = new UserProfile();
        profile.setAccountId(1);
        profile.setNickname("爱做饭的小林");
        DataCache.getInstance().put("userProfile", profile);
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
