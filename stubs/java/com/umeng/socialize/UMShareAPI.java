package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for Umeng's UMShareAPI: Umeng's share and sign-in SDK can't be had here, and no QQ or
 * WeChat app is there to sign in with. Sign-in fails unless a test's own call to signInNextAs
 * gives the next sign-in an identity.
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> nextProfile;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Test hook: the platform's profile (uid, openid, unionid, name, iconurl...) for the next sign-in only. */
    public static synchronized void signInNextAs(Map<String, String> profile) {
        nextProfile = profile;
    }

    private static synchronized Map<String, String> takeProfile() {
        Map<String, String> profile = nextProfile;
        nextProfile = null;
        return profile;
    }

    /** Answers on the main thread, as the SDK does. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile = takeProfile();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (profile == null) {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                            new IllegalStateException(platform + " sign-in is not available"));
                } else {
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile);
                }
            }
        });
    }

    /**
     * Does nothing, because getPlatformInfo posts its own answer; the library relies on this call
     * to pass the platform app's result on to the waiting listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
