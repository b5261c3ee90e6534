/*
 * Hosts two tabs of collected items, videos first and articles second, in a ScrollViewPager linked
 * to a SlidingTabLayout. initView builds the fragment list and the adapter. initData then wires
 * tab taps to the pager, attaches the tab strip and selects the first tab.
 */
package com.veldavio.standard.module.me.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.veldavio.common.widget.ScrollViewPager;
import com.veldavio.standard.R;
import com.veldavio.common.base.adapter.TabFragmentAdapter;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity {

    /**
     * Titles are paired with fragments by index, so this order must match the order in which
     * fragments are added in initView.
     */
    private String[] titles = { "视频","文章"};
    private List<Fragment> fragments;
    private SlidingTabLayout tabLayout;
    private ScrollViewPager viewPager;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.white);

        tabLayout = findViewById(R.id.stTitle);
        viewPager = findViewById(R.id.viewPager);

        if(fragments ==null){
            fragments = new ArrayList<>();
        }
        fragments.add(new CollectVideoFragment());
        fragments.add(new CollectArticleFragment());
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments,titles));
    }

    @Override
    protected void initData() {
        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener()
        {
            @Override
            public void onTabSelect(int position) {
                // Passing false switches pages without the sliding animation.
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The adapter set in initView has to be on the pager before setViewPager binds the tab
        // strip to it. setCurrentTab(0) then opens on the video tab.
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        tabLayout.notifyDataSetChanged();
        // The layout's own back icon closes the activity.
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
