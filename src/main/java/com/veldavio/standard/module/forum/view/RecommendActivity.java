/*
 * Shows a weekly hot-recommendation screen with two tabs, hot videos and hot posts, each a
 * fragment in a ViewPager with a SlidingTabLayout above it. initViews builds the fragment list and
 * adapter; initEvents then keeps the tab and the page in step in both directions and binds the tab
 * layout to the pager, so it needs the views from initViews.
 */
package com.veldavio.standard.module.forum.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.flyco.tablayout.SlidingTabLayout;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.standard.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab titles, in the same order as the fragments added in initViews.
     */
    private String[] titles = {"热门视频" , "热门帖子"};
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected BasePresenter initPresenter() {

        // Has no presenter.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_recommend);
    }

    @Override
    protected void initViews() {
        initToolbar();
        tabLayout = (SlidingTabLayout) findViewById(R.id.tlOrder);
        viewPager = (ViewPager) findViewById(R.id.vpOrder);

        // Clearing first keeps exactly two fragments if initViews runs again.
        fragments.clear();
        fragments.add(new HotVideoFragment());
        Log.e("RecommendActivity","RecommendActivity");
        fragments.add(new HotPostFragment());
        viewPager.setAdapter(new com.veldavio.common.base.adapter.TabFragmentAdapter(getSupportFragmentManager(), fragments, titles));
        // With only two pages, a limit of 2 keeps both fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
    }

    private void initToolbar() {
        setStatusBarColor(R.color.white);
        setStatusBarLight(true);
        showBackButton(true);
        setTitleText("本周热门推荐");
    }

    @Override
    protected void initEvents() {
        Log.e("initEvents","initEvents");

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectListener(new com.flyco.tablayout.listener.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
              // Jumps to the page without a smooth scroll.
              viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Binding comes after both listeners are set, then the first tab is selected and the tabs
        // are redrawn.
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        tabLayout.notifyDataSetChanged();
    }

}
