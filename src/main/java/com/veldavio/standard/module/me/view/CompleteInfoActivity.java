/*
 * Shows tag-selection pages for the user profile. It shows all three pages in a first-time flow,
 * or a single page when an edit flag arrives in the intent. initData takes the cached UserProfile
 * and asks the presenter for tags, and showTags then builds the pages. In edit mode the header's
 * operator button reads the chosen tag from the matching fragment's static field, writes it into
 * the profile and saves it through the presenter. onSaveResult then caches the profile again and
 * returns the new value to the caller.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.common.widget.ScrollViewPager;
import com.veldavio.standard.R;
import com.veldavio.standard.module.index.adapter.FragmentListAdapter;
import com.veldavio.standard.module.me.presenter.CompleteInfoPresenter;
import com.veldavio.standard.module.me.model.entity.TagModel;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.view.interfaces.CompleteInfoView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 完善信息
 */

public class CompleteInfoActivity extends BaseActivity implements CompleteInfoView {

    /**
     * Static so setCurrentPage can switch pages without an activity reference; it holds the pager
     * of the most recently initialised instance.
     */
    private static ScrollViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private View header;
    private boolean isEditAge;
    private boolean isEditJob;
    private boolean isEditInterest;
    /**
     * Taken from the ChannelUtils cache; onClick and onSaveResult assume it is present.
     */
    UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        return providePresenter();
    }

    protected CompleteInfoPresenter providePresenter() {
        return new CompleteInfoPresenter(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userProfile = ChannelUtils.getInstance().get("userProfile", UserProfile.class);
        ((CompleteInfoPresenter) presenter).loadTags();
    }

    @Override
    protected void initView() {
        setBackgroundColor(R.color.white);
        viewPager = (ScrollViewPager) findViewById(R.id.viewPager);
        header = findViewById(R.id.rlTitleBar);
        viewPager.setCanScroll(false);
        isEditInterest = getIntent().getBooleanExtra("isEditInterest", false);
        isEditAge = getIntent().getBooleanExtra("isEditAge", false);
        isEditJob = getIntent().getBooleanExtra("isEditJob", false);
        // Any edit flag shows the header with a confirm button, and the title follows the order
        // interest, age, job. Without a flag the header is hidden, so the first-time flow has no
        // confirm button here.
        if (isEditAge || isEditJob || isEditInterest) {
            header.setVisibility(View.VISIBLE);
            setLeftVisible(true);
            setTitleVisible(true);
            setRightText("确定");
            setRightVisible(true);
            setOperatorOnClickListener(this);
            setRightTextColor(getResources().getColor(R.color.color_tabIndicator));
            if (isEditInterest) {
                setTitle("选择兴趣标签");
            } else if (isEditAge) {
                setTitle("选择年龄");
            } else if (isEditJob) {
                setTitle("选择职业");
            }
        } else {
            header.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOperator://保存信息
                // Flags are checked in the order job, age, interest, so if several are true only
                // the first is saved. Each branch stops with a toast while its fragment's static
                // selectedTag is empty, and otherwise shows loading until onSaveResult hides it.
                if (isEditJob) {
                    if (StringUtils.isEmpty(JobFragment.selectedTag)) {
                        showToast("请选择职业");
                        return;
                    }
                    userProfile.setJobTag(JobFragment.selectedTag);
                    showLoading("");
                    ((CompleteInfoPresenter) presenter).saveUserProfile(userProfile);
                } else if (isEditAge) {
                    if (StringUtils.isEmpty(AgeFragment.selectedTag)) {
                        showToast("请选择年龄");
                        return;
                    }
                    userProfile.setAgeTag(AgeFragment.selectedTag);
                    showLoading("");
                    ((CompleteInfoPresenter) presenter).saveUserProfile(userProfile);
                } else if (isEditInterest) {
                    if (StringUtils.isEmpty(InterestFragment.selectedTag)) {
                        showToast("请选择兴趣标签");
                        return;
                    }
                    userProfile.setInterestTags(InterestFragment.selectedTag);
                    showLoading("");
                    ((CompleteInfoPresenter) presenter).saveUserProfile(userProfile);
                }
                break;
        }
    }


    @Override
    public void showTags(TagModel tagModel) {
        // A null model leaves the pager without an adapter.
        if (tagModel != null) {
            if (isEditInterest) {//修改兴趣标签
                fragments.add(new InterestFragment(tagModel.getInterestTags(), isEditInterest));
            } else if (isEditJob) {//修改职业
                fragments.add(new JobFragment(tagModel.getJobTags(), isEditJob));
            } else if (isEditAge) { //修改年龄
                fragments.add(new AgeFragment(tagModel.getAgeTags(), isEditAge));
            } else {//第一次完善信息
                // First-time flow: three pages in the order interest, age, job, each created with
                // its edit flag false.
                fragments.add(new InterestFragment(tagModel.getInterestTags(), isEditInterest));
                fragments.add(new AgeFragment(tagModel.getAgeTags(), isEditAge));
                fragments.add(new JobFragment(tagModel.getJobTags(), isEditJob));
            }

            viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
            viewPager.setCurrentItem(0);
            // Keeping as many offscreen pages as there are fragments leaves every page created, so
            // choices on earlier pages survive paging.
            viewPager.setOffscreenPageLimit(fragments.size());
        }
    }

    @Override
    public void onSaveResult(boolean result, String msg) {
        hideLoading();
        if (result) {
            showToast("修改成功");
            // Writing the edited profile back to the cache lets other screens that read
            // "userProfile" see the change.
            ChannelUtils.getInstance().put("userProfile", userProfile);
            Intent intent = new Intent();
            // Only the edited value is returned, under "interest", "job" or "age", and the key
            // tells the caller which field changed.
            if (isEditInterest) {
                intent.putExtra("interest", userProfile.getInterestTags());
            } else if (isEditJob) {
                intent.putExtra("job", userProfile.getJobTag());
            } else if (isEditAge) {
                intent.putExtra("age", userProfile.getAgeTag());
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showToast(msg);
        }
    }


    /**
     * Needs initView to have run first; before that viewPager is null.
     */
    public static void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
