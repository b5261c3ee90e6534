/*
 * Hosts two or three list fragments under a sliding tab strip, chosen by the "TAB" extra. MESSAGE,
 * INTERACTION and VIDEO each set the tab titles, the screen title and the fragment set. The
 * adapter pairs fragments[i] with titles[i], so both lists must keep the same order. initListener
 * links pager and tab strip in both directions and, for MESSAGE, puts unread counts from the
 * cached user profile on the tabs as badges. The static tabLayout lets selectTab switch tabs
 * without an instance.
 */
package com.veldavio.standard.module.me.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.veldavio.common.base.adapter.TabFragmentAdapter;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.model.entity.Message;
import com.veldavio.standard.module.me.model.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class ThreeTabActivity extends BaseActivity {

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private String title;
    private String[] titles;
    /**
     * Static, so each initView overwrites these with the newest screen's tab strip and margins.
     */
    private static SlidingTabLayout tabLayout;
    private static int  msgMarginLeft;
    private static int  msgMarginTop;

    @Override
    protected BasePresenter buildPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_interaction_video);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    private void setupTitleBar(){
        setTitleBarColor(R.color.white);
        setStatusBarLightMode(true);
        showBackButton(true);
        setTitleText(title);
    }

    @Override
    protected void initView() {

        // Badge margins are converted from dp to pixels: 11 dp left and 2 dp top.
        msgMarginLeft = DensityUtils.dp2px(ThreeTabActivity.this,11f);
        msgMarginTop = DensityUtils.dp2px(ThreeTabActivity.this,2f);
        tabLayout = findViewById(R.id.commonTablayout);
        viewPager = findViewById(R.id.vpItem);
        // Title and titles are chosen before setupTitleBar, because setupTitleBar reads title.
        if(getIntent().getStringExtra("TAB").equals("MESSAGE")){
            titles = new String[]{"评论","新粉丝","通知"};
            title="消息";
        }else if(getIntent().getStringExtra("TAB").equals("INTERACTION")){
            titles = new String[]{"参与帖子","点赞帖子", "点赞晒图"};
            title="互动";
        }else if(getIntent().getStringExtra("TAB").equals("VIDEO")){
            titles = new String[]{"点赞短视频", "点赞教程"};
            title="视频";
        }

        setupTitleBar();
        // Clears the list first so fragments are not added twice if initView runs again.
        fragments.clear();
        if(getIntent().getStringExtra("TAB").equals("MESSAGE")){
            fragments.add(new CommentMessageFragment());
            fragments.add(new NewFansFragment());
            fragments.add(new NoticeFragment());
        }else if(getIntent().getStringExtra("TAB").equals("INTERACTION")){
            fragments.add(new JoinPostFragment());
            fragments.add(new LikePostFragment());
            fragments.add(new LikeShowPictureFragment());
        }else if(getIntent().getStringExtra("TAB").equals("VIDEO")){
            fragments.add(new LikeShortVideoFragment());
            fragments.add(new LikeTutorialFragment());
        }

        // The limit equals the page count, so the pager keeps every tab's fragment alive.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments, titles));

    }

    @Override
    protected void initListener() {

        // Swiping the pager moves the tab indicator.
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
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tapping a tab jumps to its page without the scroll animation.
                viewPager.setCurrentItem(position,false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });


        // Binds the strip to the pager, selects the first tab and refreshes the strip.
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        tabLayout.notifyDataSetChanged();

        // Badge indices follow the MESSAGE order: 0 comments, 1 new fans, 2 notices. A count is
        // shown only when it is above 0.
        if(getIntent().getStringExtra("TAB").equals("MESSAGE")){
            UserProfile userProfile = ChannelUtils.getInstance().getObject("userProfile", UserProfile.class);
            if (userProfile != null) {
                Message msg = userProfile.getMessage();
                if (msg != null && msg.getNewFansNum() > 0) {
                    showBadge(1, userProfile.getMessage().getNewFansNum());
                }
                if (msg != null && msg.getNewNoticeNum() > 0) {
                    showBadge(2, userProfile.getMessage().getNewNoticeNum());
                }
                if (msg != null && msg.getNewCommentNum() > 0) {
                    showBadge(0, userProfile.getMessage().getNewCommentNum());
                }
            }
        }

    }

    /**
     * The third tab's badge gets 7 extra pixels of left margin; the other tabs use the base
     * margins.
     */
    private void showBadge(int position, int nums) {
        tabLayout.showMsg(position, nums);
        if(position ==2 ){
            tabLayout.setMsgMargin(position,msgMarginLeft+7, msgMarginTop);
        }else{
            tabLayout.setMsgMargin(position,msgMarginLeft, msgMarginTop);
        }

    }

    /**
     * Acts on the tab strip from the most recent initView, because tabLayout is static.
     */
    public static void selectTab(int position){
        tabLayout.setCurrentTab(position);
    }
}
