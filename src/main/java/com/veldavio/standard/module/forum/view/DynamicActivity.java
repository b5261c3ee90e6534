/*
 * Shows two tabs, collected posts and published posts, as CollectFragment and PublishFragment in a
 * ViewPager tied to a SlidingTabLayout. initListener relies on the pager and tab layout that
 * initView assigns, and it links them both ways: a page swipe selects the tab, and a tab click
 * switches the page. No presenter is used.
 */
package com.veldavio.standard.module.forum.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldavio.common.base.adapter.TabFragmentAdapter;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.standard.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicActivity extends BaseActivity {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;


    /**
     * Titles are matched to fragments by index: 0 is collected posts and 1 is published posts.
     */
    private String[] titles = new String[]{"收藏帖子","发布帖子"};
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_hot_recommend);

    }

    @Override
    protected void initView() {
        initTitleBar();
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_hot);
        viewPager = (ViewPager) findViewById(R.id.vpOrder);


        // Clearing first keeps the list at exactly two fragments even if initView runs again.
        fragments.clear();
        fragments.add(new CollectFragment());
        fragments.add(new PublishFragment());
        // A limit of 2 keeps both pages alive while off-screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments, titles));
    }

    private void initTitleBar() {
        setTitleBarBackground(R.color.white);
        showBackButton(true);
        showTitle(true);
        setTitleText("好友美食动态");
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                tabLayout.setCurrentTab(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int index) {
                // Passing false switches pages without the smooth-scroll animation.
                viewPager.setCurrentItem(index, false);

            }

            @Override
            public void onTabReselect(int index) {
            }
        });
        // Binding takes the tab titles from the adapter; the first tab is then selected and the
        // strip redrawn.
        tabLayout.setViewPager(viewPager);
        //设置默认第一个
        tabLayout.setCurrentTab(0);
        tabLayout.notifyDataSetChanged();
    }



}
