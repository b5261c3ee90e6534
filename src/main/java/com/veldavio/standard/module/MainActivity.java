/*
 * Hosts the three tab fragments in flMainContent and keeps tabs and fragments in step by index: 0
 * index, 1 standard, 2 me. Tab clicks and the broadcast both go through showTab, which adds a
 * fragment on first use and afterwards only shows or hides it, so each keeps its state. Network
 * and login changes are passed to every fragment already added.
 */
package com.veldavio.standard.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.activity.BaseFragment;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.view.IndexFragment;
import com.veldavio.standard.module.me.view.MeFragment;
import com.veldavio.standard.module.standard.view.StandardFragment;

/**
 * The main screen: the tab fragments under a tab bar. The "indexposition" broadcast, with its
 * int extra of the same name, switches to that tab.
 */
public class MainActivity extends BaseActivity {
    /**
     * The fragments are created once with the activity and reused; their order must match the tabs
     * array built in initView.
     */
    private final BaseFragment[] fragments = {new IndexFragment(), new StandardFragment(), new MeFragment()};
    private TextView[] tabs;
    /**
     * Starts at -1 so the first showTab(0) is not skipped as already shown.
     */
    private int currentTab = -1;
    private final BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra falls back to 0, the first tab.
            showTab(intent.getIntExtra("indexposition", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        findViewById(R.id.rlTitleBar).setVisibility(View.GONE);
        tabs = new TextView[]{(TextView) findViewById(R.id.tvTabIndex),
                (TextView) findViewById(R.id.tvTabStandard), (TextView) findViewById(R.id.tvTabMe)};
        showTab(0);
    }

    @Override
    protected void initListener() {
        for (TextView tab : tabs) {
            // The activity itself is the listener, so clicks arrive in onClick below.
            tab.setOnClickListener(this);
        }
        registerReceiver(tabReceiver, new IntentFilter("indexposition"));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Out-of-range indexes are dropped, e.g. a broadcast carrying 3 or -1 changes nothing.
        if (index == currentTab || index < 0 || index >= tabs.length) {
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                // A fragment joins the container only the first time its tab is shown; tabs never
                // shown stay unadded.
                if (!fragments[i].isAdded()) {
                    transaction.add(R.id.flMainContent, fragments[i]);
                }
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        // commitAllowingStateLoss does not throw if the activity state has already been saved; the
        // switch may then be lost on restore.
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    @Override
    public void onNetworkChanged(int type) {
        for (BaseFragment fragment : fragments) {
            // Fragments never shown are not added and get no call.
            if (fragment.isAdded()) {
                fragment.onNetworkChanged(type);
            }
        }
    }

    @Override
    public void updateLoginState() {
        for (BaseFragment fragment : fragments) {
            if (fragment.isAdded()) {
                fragment.updateLoginState();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in initListener is released before the activity is torn down.
        unregisterReceiver(tabReceiver);
        super.onDestroy();
    }
}
