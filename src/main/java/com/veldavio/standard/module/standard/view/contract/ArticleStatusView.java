package com.veldavio.standard.module.standard.view.contract;

import com.veldavio.standard.base.activity.MvpView;

public interface ArticleStatusView extends MvpView {

    /**
     * Shows the read count, which may be null because it is boxed.
     */
    void showReadCount(Integer readCount);

    /**
     * Called to turn the loading state on or off.
     */
    void setLoading(boolean loading);
}
