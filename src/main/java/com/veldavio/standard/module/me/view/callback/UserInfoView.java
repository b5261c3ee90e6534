package com.veldavio.standard.module.me.view.callback;

/**
 * The profile screen: told how its avatar upload ended.
 */
public interface UserInfoView extends AvatarUploadView {
}
