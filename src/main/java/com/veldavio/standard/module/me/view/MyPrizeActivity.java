/*
 * Shows the signed-in user's prizes as a paged list and lets them claim one. initData and the
 * refresh and load-more callbacks ask MyPrizePresenter for a page, and showPrizeList either
 * replaces the list or appends to it, depending on pageIndex. Tapping a prize image does one of
 * three things: it shows the tracking number dialog, shows a toast, or opens a bottom sheet
 * offering store pickup or freight-collect delivery for the reward in selectedRewardId. A receiver
 * registered in onCreate and removed in onDestroy marks a reward as received when a claim succeeds
 * on another screen.
 */
package com.veldavio.standard.module.me.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.module.me.model.entity.MyPrizeProfile;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.MyPrizePresenter;
import com.veldavio.standard.module.me.view.iview.MyPrizeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的奖品
 */
public class MyPrizeActivity extends BaseActivity<MyPrizePresenter> implements OnLoadMoreListener,
        OnRefreshListener, MyPrizeView {

    private IRecyclerView recyclerView;
    private LoadMoreFooterView loadMoreFooter;
    private BaseRecyclerAdapter<MyPrizeProfile> adapter;
    /**
     * Holds every page shown so far. It is created on the first non-empty result and handed to the
     * adapter as its data list.
     */
    private List<MyPrizeProfile> prizeList;
    /**
     * Holds the last page requested. Refresh resets it to 1 and each load-more adds one;
     * showPrizeList reads it to choose between replacing and appending.
     */
    private int pageIndex;
    /**
     * Stays 0 unless initData finds a stored UserProfile, and refresh and load-more send it
     * unchanged.
     */
    private int accountId;

    //奖品列表图片的高
    private int itemImageHeight;

    /**
     * bottomDialog is built again on each tap of an unclaimed prize. trackingDialog is built once
     * in initView, then only refilled and shown.
     */
    private Dialog bottomDialog, trackingDialog;
    private UserProfile userProfile;
    /**
     * Set when the bottom sheet opens, and passed by onClick to whichever pickup screen the user
     * picks.
     */
    private int selectedRewardId;
    private TextView trackingNumberView;

    @Override
    protected MyPrizePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        pageIndex = 1;
        userProfile = ChannelUtils.getInstance().getObject("userProfile",
                UserProfile.class);
        // Page 1 is requested only when a UserProfile is stored under "userProfile"; without one,
        // no request is made and the list stays empty.
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
            presenter.getPrizeList(accountId, pageIndex);
            showLoading("");
        }
    }

    protected MyPrizePresenter createPresenter() {
        return new MyPrizePresenter(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_prize);
        // PhysicalStoreActivity sends this action after a successful claim, so the list here
        // updates while this screen waits in the back stack.
        IntentFilter intentFilter = new IntentFilter("refreshRewardAction");
        registerReceiver(rewardReceiver, intentFilter);
    }

    private BroadcastReceiver rewardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every item whose rewardId matches the "rewardId" extra (0 when absent) is marked
            // received and redrawn. Its button then reads 已领取, and tapping it no longer opens the
            // pickup sheet.
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                if (adapter.getDatas().get(i).getRewardId() == intent.getIntExtra("rewardId", 0)) {
                    adapter.getDatas().get(i).setReceivedStatus(true);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void initTitleBar() {
        showTitleBar(true);
        setTitleText("我的奖品");
        setStatusBarColor(R.color.white);
        showBackButton(true);
    }

    @Override
    protected void initView() {
        // Image height is the screen width minus 40 dp, divided by 2.73. For example, with a 1080
        // px screen and 40 dp equal to 120 px, the height is (1080 - 120) / 2.73 = 351.6, which is
        // truncated to 351 px.
        itemImageHeight = (int) ((FoodStandardApplication.getInstance().getScreenWidth()
                - DensityUtils.dip2px(this, 40)) / 2.73);
        initTitleBar();
        recyclerView = (IRecyclerView) findViewById(R.id.iRecyclerView);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fresco loading pauses only while a fling settles, and resumes on idle or drag.
                super.onScrollStateChanged(recyclerView, newState);
                //RecyclerView的状态
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    //正在滚动,暂停加载
                    Fresco.getImagePipeline().pause();
                } else {
                    //如果不是滚动状态
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        // The footer is kept so that onLoadMore and showPrizeList can read canLoadMore and set the
        // LOADING, GONE and THE_END states.
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        initAdapter();
        initTrackingDialog();

    }

    private void initTrackingDialog() {
        trackingDialog = new Dialog(this, R.style.commentDialog);
        View view = LayoutInflater.from(this).
                inflate(R.layout.dialog_trackingno, null);

        // The confirm button routes to this activity's onClick, which only dismisses the dialog.
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);
        trackingDialog.setContentView(view);
        trackingNumberView = (TextView) view.findViewById(R.id.tvTrackingNumber);
        Window window = trackingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog has a fixed size of 250 by 160 dp, converted to pixels.
        lp.width = DensityUtils.dip2px(this, 250);
        lp.height = DensityUtils.dip2px(this, 160);
        window.setAttributes(lp);

    }

    /**
     * Builds a new sheet each call and routes its three buttons to onClick. It is pinned to the
     * bottom at full width and shown only when the dialog has a window.
     */
    private void showBottomDialog() {
        /**
         *   底部弹出窗
         */

        bottomDialog = new Dialog(this, R.style.TransparentBottomSheetStyle);
        View view = LayoutInflater.from(this).
                inflate(R.layout.dialog_myprize, null);

        view.findViewById(R.id.tvPickAtStore).setOnClickListener(this);
        view.findViewById(R.id.rlPay).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        bottomDialog.setContentView(view);
        Window window = bottomDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            bottomDialog.show();
        }
    }


    private void initAdapter() {
        // The adapter starts empty, and showPrizeList later swaps in prizeList.
        adapter = new BaseRecyclerAdapter<MyPrizeProfile>(this, R.layout.rv_item_myprize, new ArrayList()) {

            @Override
            protected void convert(CommonViewHolder holder, final MyPrizeProfile profile, int position) {

                ImageCacheView ivPrize = holder.getView(R.id.ivPrize);
                ivPrize.setImageSrc(profile.getRewardPicture());
                // The image and its container share itemImageHeight, so every row is the same
                // height.
                ivPrize.getLayoutParams().height = itemImageHeight;
                holder.getView(R.id.rlPrize).getLayoutParams().height = itemImageHeight;

                TextView textView = holder.getView(R.id.tvGetPrize);
                TextView tvPrize = holder.getView(R.id.tvPrize);
                if (profile.isReceivedStatus()) {
                    textView.setText("已领取");
                } else {
                    textView.setText("领取");
                }
                LinearLayout layout = holder.getView(R.id.llEndTime);
                TextView tvInviteEndTime = holder.getView(R.id.tvInviteEndTime);
                TextView tvEndTime = holder.getView(R.id.tvActivityEndTime);
                // Scene "PRICE" shows the end date on its own line plus the prize name; every
                // other scene shows the date inline and hides the name. In both cases the end time
                // is reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", which drops the clock
                // time, and an empty value leaves only the label.
                if (profile.getRewardScene().equals("PRICE")) {
                    layout.setVisibility(View.VISIBLE);
                    tvInviteEndTime.setVisibility(View.GONE);
                    tvEndTime.setText("领取截止时间：\n"
                            + (StringUtils.isEmpty(profile.getExtra().getEndTime()) ? "" :
                            DateUtils.convertFormat("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
                                    profile.getExtra().getEndTime())));
                    tvPrize.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(profile.getExtra().getPrizeName())) {
                        tvPrize.setText(profile.getExtra().getPrizeName());
                    }
                    textView.setBackground(getResources().getDrawable(R.drawable.bg_activityprize));
                    textView.setTextColor(getResources().getColor(R.color.tv_activity_prize));
                } else {
                    layout.setVisibility(View.GONE);
                    tvInviteEndTime.setVisibility(View.VISIBLE);
                    tvInviteEndTime.setText("领取截止时间："
                            + (StringUtils.isEmpty(profile.getExtra().getEndTime()) ? "" :
                            DateUtils.convertFormat("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
                                    profile.getExtra().getEndTime())));

                    tvPrize.setVisibility(View.GONE);
                    textView.setBackground(getResources().getDrawable(R.drawable.bg_prize));
                    textView.setTextColor(getResources().getColor(R.color.tv_invite_prize));

                }

                // A received prize with a tracking number shows that number in the tracking
                // dialog. A received prize without one gets a toast, and an unreceived prize opens
                // the pickup choices.
                ivPrize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (profile.isReceivedStatus()) {
                            if (!StringUtils.isEmpty(profile.getTrackingNo())) {
                                trackingNumberView.setText(profile.getTrackingNo());
                                trackingDialog.show();
                            } else {
                                showToast("你已领取过该奖励");
                            }
                        } else {
                            showBottomDialog();
                            // The sheet's buttons read this value only when tapped, which is after
                            // this line has run.
                            selectedRewardId = profile.getRewardId();

                        }
                    }
                });

            }


        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);


        recyclerView.setIAdapter(adapter);
    }


    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in onCreate.
        unregisterReceiver(rewardReceiver);
    }

    @Override
    public void onClick(View v) {
        // Handles the buttons of both dialogs; any other id is ignored.
        switch (v.getId()) {
            case R.id.tvPickAtStore:
                Intent intent = new Intent(this, PhysicalStoreActivity.class);
                intent.putExtra("accountId", userProfile.getAccountId());
                intent.putExtra("rewardId", selectedRewardId);
                // "HELPYOURSELF" is forwarded as the claim type. The empty "entry" makes
                // PhysicalStoreActivity take its reward-pickup branch rather than "store".
                intent.putExtra("type", "HELPYOURSELF");
                intent.putExtra("entry", "");
                startActivity(intent);
                bottomDialog.dismiss();
                break;
            case R.id.rlPay:
                // The freight-collect choice passes type "FREIGHTCOLLECT" and no "entry" extra.
                Intent payIntent = new Intent(this, ReceiveRewardActivity.class);
                payIntent.putExtra("accountId", userProfile.getAccountId());
                payIntent.putExtra("rewardId", selectedRewardId);
                payIntent.putExtra("type", "FREIGHTCOLLECT");
                startActivity(payIntent);
                bottomDialog.dismiss();
                break;
            case R.id.btnCancel:
                bottomDialog.dismiss();
                break;
            case R.id.btnConfirm:
                trackingDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // With pageIndex at 1, showPrizeList clears prizeList before adding the new rows.
        pageIndex = 1;
        presenter.getPrizeList(accountId, pageIndex);

    }

    @Override
    public void onLoadMore() {
        // Loads more only when the footer allows it and at least one row exists.
        if (loadMoreFooter.canLoadMore() && adapter.getItemCount() > 0) {
            int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
            // When the first fully visible position is exactly 1, the footer is hidden and no page
            // is requested. Any other position sets LOADING and requests the next page.
            if (firstVisibleItem != 1) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                pageIndex++;
                presenter.getPrizeList(accountId, pageIndex);
            } else {
                loadMoreFooter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPrizeList(List<MyPrizeProfile> rows) {
        hideLoading();
        // On page 1, refreshing stops. An empty result returns early and leaves the rows already
        // shown in place.
        if (pageIndex == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtils.isEmpty(rows)) {
                return;
            }
        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            // On a later page, an empty result shows THE_END only if rows are already listed;
            // pageIndex keeps its advanced value.
            if (CollectionUtils.isEmpty(rows)) {
                if (!CollectionUtils.isEmpty(adapter.getDatas())) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                }
                return;
            }
        }
        if (prizeList == null) {
            prizeList = new ArrayList<>();
        }
        // Page 1 replaces the contents and later pages append, so the adapter always holds every
        // row loaded since the last refresh.
        if (pageIndex == 1) {
            prizeList.clear();
            prizeList.addAll(rows);
        } else {
            prizeList.addAll(rows);
        }
        adapter.setDatas(prizeList);
        adapter.notifyDataSetChanged();

    }

}
