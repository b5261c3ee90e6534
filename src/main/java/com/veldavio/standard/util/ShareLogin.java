/*
 * authorize asks Umeng for the platform's user info. The listener either builds a UserProfile from
 * the returned map and passes it to onSuccess, or passes a failure text to onFailure. Only the
 * four platform fields are set on that profile; its account id and everything else are left unset
 * here.
 */
package com.veldavio.standard.util;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.veldavio.standard.module.me.model.entity.UserProfile;

import java.util.Map;

/**
 * 第三方登录: signs in with WeChat or QQ through Umeng and hands on the platform's identity
 * (openId, unionId, nickname, avatar) as a profile.
 */
public class ShareLogin {

    private static final ShareLogin instance = new ShareLogin();

    public interface LoginCallback {
        void onSuccess(UserProfile userProfile);

        void onFailure(String msg);
    }

    public static ShareLogin getInstance() {
        return instance;
    }

    public void authorize(Activity activity, SHARE_MEDIA platform, final LoginCallback callback) {
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                UserProfile profile = new UserProfile();
                // Map keys as read here are openid, unionid, name and iconurl; a key missing from
                // the map leaves that field null.
                profile.setOpenId(data.get("openid"));
                profile.setUnionId(data.get("unionid"));
                profile.setNickname(data.get("name"));
                profile.setAvatar(data.get("iconurl"));
                callback.onSuccess(profile);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Error and cancel both end in onFailure and are told apart only by the text,
                // which says authorization failed or authorization cancelled.
                callback.onFailure("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                callback.onFailure("授权取消");
            }
        });
    }
}
