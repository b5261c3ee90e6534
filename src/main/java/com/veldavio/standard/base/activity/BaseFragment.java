/*
 * Gives every fragment the same lifecycle wiring: onAttach keeps the host as a BaseActivity,
 * onCreate asks the subclass for its presenter, and onViewCreated calls loadData only if
 * setReloadable(true) came first. Subclasses inflate through inflateView so that setTitle can
 * later find tvTitle in the kept root view. The loading dialog calls are passed on to the host
 * activity and do nothing before attach.
 */
package com.veldavio.standard.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavio.standard.R;
import com.veldavio.standard.base.presenter.BasePresenter;

/**
 * Base of the app's fragments: makes the presenter, inflates the layout, and loads the data
 * once the view is made when the fragment is reloadable. Its host calls onNetworkChanged and
 * updateLoginState.
 */
public abstract class BaseFragment extends Fragment {
    protected BasePresenter presenter;
    protected BaseActivity baseActivity;
    private boolean reloadable;
    private View rootView;

    protected abstract BasePresenter createPresenter();

    public void loadData() {
    }

    public void onNetworkChanged(int type) {
    }

    public void updateLoginState() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes a BaseActivity host a precondition; any other host throws
        // ClassCastException here.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view is inflated, so view setup may use it; it stays
        // null when the subclass returns null.
        presenter = createPresenter();
    }

    protected View inflateView(LayoutInflater inflater, int layoutRes, ViewGroup container, boolean attachToRoot) {
        // setTitle looks for tvTitle only in this kept root, so a layout inflated any other way
        // leaves setTitle doing nothing.
        rootView = inflater.inflate(layoutRes, container, attachToRoot);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is read only here, so setReloadable must be called before the view is created
        // to have an effect.
        if (reloadable) {
            loadData();
        }
    }

    public void setReloadable(boolean reloadable) {
        this.reloadable = reloadable;
    }

    public void setTitle(String title) {
        TextView tvTitle = rootView == null ? null : (TextView) rootView.findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void showLoadingWithMessage(String message) {
        if (baseActivity != null) {
            baseActivity.showLoadingWithMessage(message);
        }
    }

    public void hideLoading() {
        if (baseActivity != null) {
            baseActivity.hideLoading();
        }
    }
}
