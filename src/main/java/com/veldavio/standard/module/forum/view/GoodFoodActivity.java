/*
 * Hosts two swipeable tabs, a dinner check-in list and a best-photo list, and keeps the tab strip,
 * the pager and the publish hint text in step. initView builds the fragments and the pager
 * adapter. initListener then wires syncing in both directions, page swipe to tab and tab tap to
 * page, and finally selects the tab given by the intent's "position" extra. The publish button
 * sends logged-in users to AddDinnerCardActivity with the current tab's title and sends everyone
 * else to login.
 */
package com.veldavio.standard.module.forum.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldavio.common.base.activity.BaseActivity;
import com.veldavio.common.base.adapter.TabFragmentAdapter;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.standard.R;
import com.veldavio.standard.util.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 美食时刻页
 */
public class GoodFoodActivity extends BaseActivity {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Tab index from the "position" intent extra, defaulting to 0. It is applied only at the end
     * of initListener, once the tab strip is bound to the pager.
     */
    private int initialPosition;

    /**
     * Order must match the fragments added in initView, because onClick indexes this array with
     * the pager's current item.
     */
    private String[] tabTitles = new String[]{"晚餐打卡", "最美照片"};
    private List<Fragment> fragments = new ArrayList<>();
    private TextView publishHint;// 发布提示文案

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_food);
    }

    @Override
    protected void initView() {
        initialPosition = getIntent().getIntExtra("position", 0);
        initTitleBar();

        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.vpOrder);

        fragments.clear();
        fragments.add(new DinnerCardFragment());
        fragments.add(new BeautyPhotoFragment());
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles));
    }

    private void initTitleBar() {
        setHeadBackground(R.color.white);
        setBackVisible(true);
        setTitleVisible(true);
        setHeadTitle("美食时刻");
    }

    @Override
    protected void initListener() {
        findViewById(R.id.llPublish).setOnClickListener(this);
        publishHint = (TextView) findViewById(R.id.tvPushhint);

        // Uses viewPager and tabLayout assigned in initView, so initView has to run before this
        // method.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                if (position == 0) {
                    publishHint.setText("晒出我的晚餐");
                } else {
                    publishHint.setText("晒出我的美味");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Passing false jumps to the page without the slide animation.
                viewPager.setCurrentItem(position, false);
                if (position == 0) {
                    publishHint.setText("晒出我的晚餐");
                } else {
                    publishHint.setText("晒出我的美味");
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The pager is bound first so that setCurrentTab can move both the strip and the pager to
        // initialPosition; notifyDataSetChanged then refreshes the tab strip.
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(initialPosition);
        tabLayout.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPublish:// 发布
                if (!UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().toLogin(this);
                } else {
                    Intent intent = new Intent(this, AddDinnerCardActivity.class);
                    // The current item is 0 or 1, so the title sent is the matching tabTitles
                    // entry, and the publish screen receives the name of the tab it was opened
                    // from.
                    intent.putExtra("title", tabTitles[viewPager.getCurrentItem()]);
                    startActivity(intent);
                }
                break;
        }
    }
}
