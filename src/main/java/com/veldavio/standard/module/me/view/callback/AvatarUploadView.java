/*
 * Takes one callback; true means both the upload and the profile update after it went through.
 */
package com.veldavio.standard.module.me.view.callback;

import com.veldavio.standard.base.activity.MvpView;

/**
 * View that is told whether an avatar upload, with the profile update after it, succeeded.
 */
public interface AvatarUploadView extends MvpView {
    void onAvatarUploaded(boolean success);
}
