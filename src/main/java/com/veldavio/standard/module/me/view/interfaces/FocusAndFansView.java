/*
 * Every callback defaults to doing nothing, so one interface can serve screens that take different
 * subsets of results. It mixes list delivery, follow outcomes and loading or error signals. An
 * implementer must override each one its presenter may call, or that result is lost.
 */
package com.veldavio.standard.module.me.view.interfaces;

import com.veldavio.common.base.view.IView;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.module.me.model.entity.FocusAndFansProfile;

import java.util.List;

/**
 * The follow and fans screen, and the forum screens that ask whether the user follows a poster;
 * each overrides the answers it takes.
 */
public interface FocusAndFansView extends IView {
    default void showList(List<FocusAndFansProfile> items) {
    }

    default void onFollowResult(boolean result, String msg) {
    }

    default void onCommonResult(CommonResult commonResult) {
    }

    /** resultData is "true" when the user follows the other account. */
    default void onFocusStatusResult(CommonResult commonResult) {
    }

    default void showEmptyView() {
    }

    default void showLoading() {
    }

    default void hideLoading() {
    }

    default void onShowError(String msg) {
    }

    default void onShowMessage(String msg) {
    }

    default void onFocusFailed(String msg) {
    }

    default void onRequestFailed(String msg) {
    }

    default void onProfilesLoaded(List<FocusAndFansProfile> profiles) {
    }

    /**
     * hasNoMoreData true marks the end of the list.
     */
    default void onLoadResult(boolean hasNoMoreData, String msg) {
    }

    /**
     * Carries the account and its new follow state, e.g. false after an unfollow.
     */
    default void onFocusChanged(boolean focused, String accountId) {
    }
}
