/*
 * Shows one post's detail page inside a ViewPager that holds a single fragment, built for the post
 * id taken from the launching intent. The status bar is styled through ImmersionBar rather than
 * the base activity's own handling, and that ImmersionBar instance is released in onDestroy.
 * Activity results are passed on to UMShareAPI so that share flows started from the page receive
 * their results.
 */
package com.veldavio.standard.module.index.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.gyf.barlibrary.ImmersionBar;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.standard.R;
import com.veldavio.standard.module.index.adapter.FragmentListAdapter;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class PostDetailActivity extends BaseActivity {


    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();

    private ImmersionBar immersionBar;


    /**
     * Read from the "postId" intent extra, defaulting to 0 when the extra is absent, and handed to
     * the fragment.
     */
    private int postId;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate; the status bar is styled by ImmersionBar in initView
        // instead.
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
    }

    @Override
    protected void initView() {
        postId = getIntent().getIntExtra("postId", 0);
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false).transparentStatusBar().fitsSystemWindows(true).navigationBarColor(R.color.black).init();

        viewPager = (ViewPager) findViewById(R.id.vpOrder);
        // Clearing first keeps the list at exactly one fragment if initView runs again on this
        // instance.
        fragments.clear();

        fragments.add(new PostDetailFragment(postId, false));
        // With only one page in the adapter, this limit never keeps any other page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));

    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Page 0 is the only page, so this just makes sure the single post is shown.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, share callbacks that depend on the activity result would not
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            // Releases the ImmersionBar state tied to this activity.
            immersionBar.destroy();
        }
    }
}
