/*
 * Every method has an empty default body, so a screen overrides only what it handles, and any
 * other call does nothing. Ids arrive as strings, except for toPersonalCenter's int accountId.
 */
package com.veldavio.standard.module.me.view;

/**
 * What a page shown in CommonX5WebView asks of the app. CommonX5WebView calls the first group
 * for plugin:// and web links; screens implement the ones they handle.
 */
public interface OperatorCallBack {
    default void finishMission(String taskId) {
    }

    default void inviteNow() {
    }

    default void toPersonalCenter(int accountId) {
    }

    default void toInviteRule(String params) {
    }

    default void toAllMission(String params) {
    }

    default void toItemDetail(String itemId, String accountId) {
    }

    default void toAddress(String id, String accountId) {
    }

    default void toStore(String id, String accountId) {
    }

    default void openUrl(String url, String title) {
    }

    default void onContentClick(String id, String flag) {
    }
}
