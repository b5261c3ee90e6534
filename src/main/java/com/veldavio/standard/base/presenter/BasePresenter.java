/*
 * Base for presenters that keep one view, set by attachView, which subclasses report to through
 * the protected field; hideLoadingOnMainThread lets worker code close that view's loading dialog.
 */
package com.veldavio.standard.base.presenter;

import android.os.Handler;
import android.os.Looper;

import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.activity.BaseFragment;
import com.veldavio.standard.base.activity.MvpView;

/**
 * Holds the view a presenter reports to.
 */
public class BasePresenter<V extends MvpView> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Called from a worker thread: hides the view's loading dialog on the main thread.
     */
    public void hideLoadingOnMainThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The view is read when the posted task runs, not when it is posted; a null view
                // or a view of any other kind is left alone.
                if (view instanceof BaseActivity) {
                    ((BaseActivity) view).hideLoading();
                } else if (view instanceof BaseFragment) {
                    ((BaseFragment) view).hideLoading();
                }
            }
        });
    }
}
