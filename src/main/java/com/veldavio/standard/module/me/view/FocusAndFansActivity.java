/*
 * Lists the accounts the cached user follows (type 0) or the user's fans (type 1), chosen by the
 * "type" intent extra, and lets each row toggle following through the presenter. The presenter
 * replies through showList and onFollowResult. A row tap opens UserInfoActivity, and the follow
 * status it returns comes back in onActivityResult. Two position fields link each action to its
 * reply: clickedPosition is set by the follow button and read in onFollowResult, and
 * clickedItemPosition is set by a row tap and read in onActivityResult. Results sent to the caller
 * carry the new follow count, with result code 3 from the follow list and 4 from the fans list.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.common.widget.FrescoCircleImageView;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.presenter.FocusAndFansPresenter;
import com.veldavio.standard.module.me.model.entity.FocusAndFansProfile;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.view.interfaces.FocusAndFansView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 关注和粉丝
 */

public class FocusAndFansActivity extends BaseActivity implements FocusAndFansView {

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<FocusAndFansProfile> adapter;
    private UserProfile userProfile;
    private int type;
    private RelativeLayout noDataLayout;
    private ImageView noDataIcon;
    private TextView noDataText;
    /**
     * Row whose follow button was tapped last. onFollowResult reads it, so a second tap before the
     * reply replaces it.
     */
    private int clickedPosition;
    /**
     * The signed-in user's own id, sent as the follower in every changeFocus call.
     */
    private int accountId;
    /**
     * Follow count kept for the fans list, adjusted in onFollowResult and returned with result
     * code 4.
     */
    private int focusNum;
    private int clickedItemPosition;

    /**
     * Values of the "type" intent extra; a missing extra means the follow list.
     */
    private final int typeFollow = 0;
    private final int typeFans = 1;

    @Override
    protected BasePresenter createPresenter() {
        return providePresenter();
    }

    protected FocusAndFansPresenter providePresenter() {
        return new FocusAndFansPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_fan);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userProfile = ChannelUtils.getInstance().get("userProfile", UserProfile.class);
        // Without a cached profile nothing is loaded and no title is set.
        if (userProfile != null) {
            type = getIntent().getIntExtra("type", typeFollow);
            accountId = userProfile.getAccountId();
            if (type == typeFollow) {//关注
                ((FocusAndFansPresenter) presenter).loadFocusList(userProfile.getAccountId());
                setTitle("我的关注");
            } else if (type == typeFans) {//粉丝
                ((FocusAndFansPresenter) presenter).loadFansList(userProfile.getAccountId());
                setTitle("我的粉丝");
            }
            // Shown after the request is sent; showList hides it.
            showLoading("");

            focusNum = userProfile.getFocusNum();
        }
    }

    @Override
    protected void initView() {
        setupWindow();
        recyclerView = (RecyclerView) findViewById(R.id.rvFollowAndFans);
        noDataLayout = (RelativeLayout) findViewById(R.id.rlNoData);
        noDataIcon = (ImageView) findViewById(R.id.ivNoDataIcon);
        noDataText = (TextView) findViewById(R.id.tvNoData);
        setupRecyclerView();
    }

    private void setupWindow() {
        setBackgroundColor(R.color.white);
        setBackVisible(true);
        setLeftVisible(true);
    }

    private void setupRecyclerView() {
        adapter = new BaseRecyclerAdapter<FocusAndFansProfile>(this, R.layout.rv_item_focus_fans, new ArrayList<FocusAndFansProfile>()) {
            @Override
            protected void convert(CommonViewHolder holder, final FocusAndFansProfile focusAndFansProfile, final int position) {
                FrescoCircleImageView avatar = (FrescoCircleImageView) holder.getView(R.id.ivAvatar);
                avatar.setImageSrc(focusAndFansProfile.getAvatar());
                holder.setText(R.id.tvNickName, focusAndFansProfile.getNickName());
                holder.setText(R.id.tvPersonalSign, StringUtils.isEmpty(focusAndFansProfile.getPersonalSign()) ? "未设置签名" : focusAndFansProfile.getPersonalSign());
                final RelativeLayout focusStatusLayout = (RelativeLayout) holder.getView(R.id.rlFocusStatus);
                final TextView focusStatusText = (TextView) holder.getView(R.id.tvFocusStatus);
                final ImageView focusIcon = (ImageView) holder.getView(R.id.ivFocusIcon);
               final FollowButtonHelper followButtonHelper = new FollowButtonHelper(focusStatusText, focusStatusLayout,focusIcon);

                if (focusAndFansProfile.getFocusStatus()) {
                    followButtonHelper.showFollowed();
                } else {
                    followButtonHelper.showUnfollowed();
                }
                focusStatusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In the follow list the button only unfollows. The row is left as it is
                        // and is removed in onFollowResult once the result succeeds.
                        if (type == typeFollow) {//我的关注
                            ((FocusAndFansPresenter) presenter).changeFocus(accountId, focusAndFansProfile.getAccountId(), false);
                            showLoading("");
                            clickedPosition = position;
                        }
                        if (type == typeFans) {//我的粉丝
                            // In the fans list the change shows at once. The button, the row's
                            // status, the profile's follow count and the cached profile are all
                            // updated before the reply, and the request sends the opposite of the
                            // current status.
                            if (focusAndFansProfile.getFocusStatus()) {//已关注，取消
                                ((FocusAndFansPresenter) presenter).changeFocus(accountId, focusAndFansProfile.getAccountId(), false);
                                showLoading("");
                                followButtonHelper.showUnfollowed();
                                focusAndFansProfile.setFocusStatus(false);
                                userProfile.setFocusNum(userProfile.getFocusNum() - 1);
                                ChannelUtils.getInstance().put("userProfile", userProfile);
                                clickedPosition = position;
                            } else {//点击关注
                                ((FocusAndFansPresenter) presenter).changeFocus(accountId, focusAndFansProfile.getAccountId(), true);
                                showLoading("");
                                followButtonHelper.showFollowed();
                                focusAndFansProfile.setFocusStatus(true);
                                userProfile.setFocusNum(userProfile.getFocusNum() + 1);
                                ChannelUtils.getInstance().put("userProfile", userProfile);
                                clickedPosition = position;
                            }
                        }
                    }
                });

                RelativeLayout infoLayout = (RelativeLayout) holder.getView(R.id.rlInfo);
                infoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
                        // Remembered so onActivityResult can update this row when the profile
                        // screen returns.
                        clickedItemPosition = position;
                        intent.putExtra("accountId", accountId);
                        intent.putExtra("visterId", focusAndFansProfile.getAccountId());
                        intent.putExtra("focusStatus", focusAndFansProfile.getFocusStatus());
                        // The detail screen is opened for another account, with this user's id as
                        // accountId and the row's id as visterId.
                        intent.putExtra("isSelf", "no");
                        startActivityForResult(intent, 0);
                    }
                });
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Switches one row's follow button between its followed and unfollowed look; it changes only
     * views, never the data.
     */
    class FollowButtonHelper {
        private TextView focusStatusText;
        private RelativeLayout focusStatusLayout;
        private ImageView ivFocusStatus;

        public FollowButtonHelper(TextView textView, RelativeLayout relativeLayout,ImageView ivFocusStatus) {
            this.focusStatusText = textView;
            this.focusStatusLayout = relativeLayout;
            this.ivFocusStatus  = ivFocusStatus;
        }

        private void showFollowed() {
            focusStatusText.setText("已关注");
            focusStatusText.setTextColor(getResources().getColor(R.color.text_color9));
            focusStatusLayout.setBackground(getResources().getDrawable(R.drawable.myfollow_bg));
            ivFocusStatus.setBackground(getResources().getDrawable(R.drawable.others_ok));
        }

        private void showUnfollowed() {
            focusStatusText.setText("关注");
            focusStatusText.setTextColor(getResources().getColor(R.color.color_tabIndicator));
            focusStatusLayout.setBackground(getResources().getDrawable(R.drawable.myfans_bg));
            ivFocusStatus.setBackground(getResources().getDrawable(R.drawable.others_add));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request code 0 carries a follow status to copy onto the
        // remembered row; if the extra is missing, the row becomes unfollowed.
        if (requestCode == 0 && resultCode == 1) {
            adapter.getData().get(clickedItemPosition).setFocusStatus(data.getBooleanExtra("focusStatus", false));

            adapter.refresh();

        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyBack:
                finish();
                break;
        }
    }

    /**
     * 无数据相应的显示
     */
    private void showNoData() {
        recyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        // Reads the intent again rather than the type field; both default to the follow list, so
        // the message matches the list shown.
        if (getIntent().getIntExtra("type", typeFollow) == typeFollow) {
            noDataIcon.setImageResource(R.drawable.blank_collection);
            noDataText.setText("你还没有关注哦");
        } else {
            noDataIcon.setImageResource(R.drawable.blank_fans);
            noDataText.setText("你还没有粉丝哦");
        }
    }


    @Override
    public void onFollowResult(boolean result, String msg) {
        hideLoading();
        if (result) {
            Intent intent = new Intent();
            //我的关注：0和粉丝：1
            if (type == typeFollow) {//我的关注中点击取消关注,实现点击对应的关注状态按钮，条目从列表移除
                // For example, with five followed accounts, removing one leaves four, so four is
                // stored in the profile, cached and returned with result code 3.
                adapter.removeAt(clickedPosition);
                adapter.refresh();
                userProfile.setFocusNum(adapter.getData().size());
                ChannelUtils.getInstance().put("userProfile", userProfile);
                intent.putExtra("focusNum", adapter.getData().size());
                setResult(3, intent);
            } else {//我的粉丝
                // The row's status was already flipped at click time, so false means an unfollow:
                // a focusNum of 10 becomes 9 after unfollowing a fan, or 11 after following one.
                if (!adapter.getData().get(clickedPosition).getFocusStatus()) {
                    focusNum--;
                } else {
                    focusNum++;
                }
                intent.putExtra("focusNum", focusNum);
                setResult(4, intent);
            }
        } else {
            // On failure the presenter's message is shown and no result is set.
            showToast(msg);
        }

    }

    @Override
    public void showList(List<FocusAndFansProfile> items) {
        hideLoading();
        // An empty list switches to the no-data layout instead of showing an empty list.
        if (!CollectionUtils.isEmpty(items)) {
            adapter.setData(items);
            adapter.refresh();
        } else {
            showNoData();
        }
    }

    @Override
    public void onCommonResult(CommonResult commonResult) {

    }
}
