/*
 * Shows a paged ranking of weekly top videos, with favourite and share actions on each item, and
 * serves as the view for a RankPresenter. onBundleReceived, onRefresh and a login update request
 * page 1, while onLoadMore increments page before requesting. The presenter answers through
 * showVideos, which replaces or extends the videos list that the adapter and the broadcast
 * receiver both index into. Share and favourite taps store the tapped Video in selectedVideo,
 * which the share callbacks and showActionResult read later. The local refresh receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.veldavio.standard.module.index.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnLoadMoreListener2;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.model.RankModel;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.index.presenter.RankPresenter;
import com.veldavio.standard.module.index.view.video.VideoPageView;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.util.ShareHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门视频排行榜页面
 */
public class VideoTopActivity extends BaseActivity implements OnLoadMoreListener, OnLoadMoreListener2, VideoPageView {

    private IRecyclerView recyclerView;

    private int page;
    private LoadMoreFooterView loadMoreFooter;
    private SimpleAdapter<Video> videoAdapter;
    private List<Video> videos;

    private int accountId;
    private UserProfile userProfile;
    private Video selectedVideo;
    private Dialog shareDialog;
    private Dialog tipsDialog;

    @Override
    protected BasePresenter createPresenter() {
        // Every cast of presenter to RankPresenter in this class depends on this method returning
        // the object built by createRankPresenter.
        return createRankPresenter();
    }

    protected RankPresenter createRankPresenter() {
        return new RankPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common);

        registerRefreshReceiver();   // 注册广播
        // initAdapter calls setIAdapter on recyclerView, which is assigned only in initView, so
        // initView must already have run by this point.
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onBundleReceived(Bundle bundle) {
        // With no cached profile, accountId keeps its current value, which is 0 on the first load,
        // and page 1 is still requested.
        userProfile = DataCache.getInstance().get("userProfile", UserProfile.class);
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        page = 1;
        // The loading indicator is hidden again in showVideos once the presenter returns a result.
        showLoadingWithMessage("");
        ((RankPresenter) presenter).loadWeekTopVideos(page, accountId);
    }

    @Override
    protected void initView() {
        initShareDialog();
        initTipsDialog();

        setStatusBarColor(R.color.white);
        setTitle("好食榜");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);

        recyclerView = (IRecyclerView) findViewById(R.id.recycleView);

        // 根据滚动状态控制图片加载
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Image requests are paused only while a fling settles and resumed for every other
                // scroll state, so covers do not load for rows that fly past.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        Glide.with(VideoTopActivity.this).pauseRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Glide.with(VideoTopActivity.this).resumeRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

        // The activity acts as both the load-more and the refresh listener, which leads to
        // onLoadMore and onRefresh.
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
    }

    /**
     * 初始化分享弹框
     */
    private void initShareDialog() {
        shareDialog = new Dialog(this, R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);

        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_scale);

        // The share buttons use the activity as their listener, so their taps go to onClick and
        // then to share with the matching platform.
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
    }

    /**
     * 弹出引导
     */
    private void initTipsDialog() {
        tipsDialog = new Dialog(this, R.style.customDialog);
        tipsDialog.setContentView(R.layout.dialog_video_top_tips);
        // The tips dialog cannot be cancelled by touch or back, so the ivKnow button is the only
        // way to close it.
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setCancelable(false);
        Window window = tipsDialog.getWindow();
        WindowManager.LayoutParams params = tipsDialog.getWindow().getAttributes();
        // The dialog window is sized to the full screen using the dimensions stored on the
        // application class.
        params.width = FoodStandardApplication.screenWidth;
        params.height = FoodStandardApplication.screenHeight;
        window.setAttributes(params);

        tipsDialog.findViewById(R.id.ivKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing false under this key stops showVideos from showing the tips dialog on
                // later loads.
                DataCache.getInstance().put("isShowVideoTopTips", false);
                tipsDialog.dismiss();
            }
        });

    }

    @Override
    protected void initData() {
    }

    private void initAdapter() {
        videoAdapter = new SimpleAdapter<Video>(this, R.layout.rv_item_video_category, new ArrayList<Video>()) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Video video, final int position) {
                final ImageView coverView = (ImageView) holder.findViewById(R.id.ivVideo);
                final ImageView startView = (ImageView) holder.findViewById(R.id.ivVideoStart);

                // 动态设置视频布局的高度
                holder.findViewById(R.id.rlVideo).getLayoutParams().height = (int) (FoodStandardApplication.screenWidth * 9.0F / 16.0F);

                // 封面图
                Glide.with(VideoTopActivity.this)
                        .load(video.getCoverPicture() + "@800w_400h")
                        .placeholder(R.drawable.home_default_pic)
                        .into(coverView);

                holder.setText(R.id.tvVideoName, video.getName());
                holder.setText(R.id.tvLikeNum, "好食值 " + video.getLikeNum());
                holder.setText(R.id.tvCollectNum, "收藏 " + video.getCollectNum());
                // The like icon is always hidden here, while the like count is still shown as
                // text.
                holder.findViewById(R.id.ivLike).setVisibility(View.GONE);

                ImageView ivCollect = (ImageView) holder.findViewById(R.id.ivCollect);
                if (video.isCollectStatus()) {
                    ivCollect.setImageResource(R.drawable.bangdan_collect_select);
                } else {
                    ivCollect.setImageResource(R.drawable.bangdan_collect);
                }
                // The tag carries the bound Video so that onClick can tell which item was tapped,
                // since all rows share one listener.
                ivCollect.setTag(video);
                ivCollect.setOnClickListener(VideoTopActivity.this);

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cover and start icon are paired with the shared element names that
                        // the detail screen matches for the transition.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(VideoTopActivity.this,
                                Pair.create(coverView, "video"),
                                Pair.create(startView, "videoStart"));

                        Intent intent = new Intent(VideoTopActivity.this, VideoDetailActivity.class);
                        intent.putExtra(VideoDetailActivity.FROM_WHICH_KEY, 9);
                        // The detail screen receives the adapter position minus two, so the item
                        // bound at position 2 is sent as 0.
                        intent.putExtra("position", position - 2);
                        intent.putExtra("videoId", video.getVideoId());
                        // Scene transition options are passed only on Lollipop and later, and
                        // older versions start the activity without them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    }
                });

                ImageView ivShare = (ImageView) holder.findViewById(R.id.ivShare);
                ivShare.setOnClickListener(VideoTopActivity.this);
                // The tag is read at click time, so setting it after the listener still gives
                // onClick the Video for this row.
                ivShare.setTag(video);
            }
        };
        recyclerView.setIAdapter(videoAdapter);
    }

    /**
     * 单击事件监听
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivQQ:
                share(ShareHelper.platformQq);
                break;
            case R.id.ivCircle:
                share(ShareHelper.platformCircle);
                break;
            case R.id.ivWeixin:
                share(ShareHelper.platformWeixin);
                break;
            case R.id.ivShare:
                // The share dialog is opened only from this branch, so selectedVideo is already
                // set by the time share runs.
                selectedVideo = (Video) view.getTag();
                shareDialog.show();
                break;
            case R.id.ivCollect:
                // A user who is not logged in gets the login dialog, and no favourite request is
                // sent.
                if (userProfile == null) {
                    showLoginDialog();
                    break;
                }
                selectedVideo = (Video) view.getTag();
                // 更新收藏状态
                ((RankPresenter) presenter).collectVideo(selectedVideo.getVideoId(), accountId, !selectedVideo.isCollectStatus());
                break;
            default:
                break;
        }

    }

    /**
     * 分享
     *
     * @param platform 分享平台
     */
    private void share(String platform) {
        // Every platform shares the same title, the selected video's name, a fixed web link and
        // the app logo, and only the platform argument differs.
        ShareHelper.getInstance().shareWebResId(this, "分享视频", selectedVideo.getName(),
                "http://news.sina.com.cn/", R.drawable.home_logo, new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // 隐藏分享弹框
                        shareDialog.dismiss();

                        showShortToast("分享成功");
                        // 统计分享次数
                        new RankModel().countShares(selectedVideo.getVideoId());
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        showShortToast("分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        showShortToast("取消分享");
                    }
                }, platform);
    }


    /**
     * 状态更新广播
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The position defaults to 0 and the status defaults to false when the broadcast
            // leaves them out.
            int position = intent.getIntExtra("position", 0);
            boolean isCollectStatus = intent.getBooleanExtra("status", false);
            // 更新用户登录状态
            boolean isUpdateLoginState = intent.getBooleanExtra("isUpdateLoginState", false);
            // A login change reloads the list from page 1 with the refreshed account, in the same
            // way updateLoginState does.
            if (isUpdateLoginState) {
                userProfile = DataCache.getInstance().get("userProfile", UserProfile.class);
                if (userProfile != null) {
                    accountId = userProfile.getAccountId();
                }
                page = 1;
                ((RankPresenter) presenter).loadWeekTopVideos(page, accountId);
            } else {
                // 更新视频收藏状态
                Video video = videos.get(position);
                videos.get(position).setCollectStatus(isCollectStatus);
                // 更新收藏数量
                if (isCollectStatus) {
                    videos.get(position).setCollectNum(video.getCollectNum() + 1);
                } else {
                    videos.get(position).setCollectNum(video.getCollectNum() - 1);
                }
                videoAdapter.setData(videos);
                // Only the changed row is redrawn, and the position is used as the adapter
                // position without any offset.
                videoAdapter.notifyItemChanged(position);
            }
        }
    };

    /**
     * 注册广播
     */
    private void registerRefreshReceiver() {
        IntentFilter refreshIntentFilter = new IntentFilter();
        refreshIntentFilter.addAction("REFRESH_VIDEO_TOP_STATE");
        // The receiver uses LocalBroadcastManager, so it only receives broadcasts with this action
        // sent within the app.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, refreshIntentFilter);
    }

    /**
     * 销毁广播
     */
    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onRefresh() {
        // Hiding the footer removes any leftover loading or end state before page 1 is reloaded.
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        page = 1;
        ((RankPresenter) presenter).loadWeekTopVideos(page, accountId);
    }

    @Override
    public void onLoadMore() {
        // 当前不能加载更多
        if (!loadMoreFooter.canLoadMore()) {
            return;
        }
        // 还没有数据时不加载更多
        if (videoAdapter.getItemCount() <= 0) {
            return;
        }
        // While a fling is settling the footer is hidden and page stays the same, so no request is
        // sent. Otherwise page goes from, for example, 1 to 2 and the next page is requested.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
            page++;
            ((RankPresenter) presenter).loadWeekTopVideos(page, accountId);
        } else {
            loadMoreFooter.setVisibility(View.GONE);
        }
    }

    // ================================== 处理服务端返回数据 =========================
    @Override
    public void showVideos(List<Video> newVideos) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);

        // With page 1, an empty result hides the whole list and returns early, which leaves videos
        // unchanged.
        if (page == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtils.isEmpty(newVideos)) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            // An empty later page shows the end footer only if items are already displayed, and
            // the current list is kept as it is.
            if (CollectionUtils.isEmpty(newVideos)) {
                if (!CollectionUtils.isEmpty(videoAdapter.getData())) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                }
                return;
            }
        }
        if (videos == null) {
            videos = new ArrayList<Video>();
        }

        // 如果页码为1，数据清空，其余情况不能清空
        if (page == 1) {
            videos.clear();
            videos.addAll(newVideos);
        } else {
            videos.addAll(newVideos);
        }
        videoAdapter.setData(videos);
        videoAdapter.notifyDataSetChanged();

        // 显示引导弹框
        if (DataCache.getInstance().getBoolean("isShowVideoTopTips", true)) {
            tipsDialog.show();
        }
    }

    /**
     * 显示收藏操作结果
     *
     * @param actionSuccess 操作是否成功
     * @param message       失败时的提示信息
     */
    @Override
    public void showActionResult(boolean actionSuccess, String message) {
        if (!actionSuccess) {
            showShortToast(message);
        } else {
            // indexOf finds the tapped item because selectedVideo came from the row's tag, which
            // holds a Video from this list.
            int position = videos.indexOf(selectedVideo);
            // 取消收藏
            if (selectedVideo.isCollectStatus()) {
                showShortToast("成功取消收藏");
                videos.get(position).setCollectNum(selectedVideo.getCollectNum() - 1);
            } else {
                showShortToast("成功收藏");
                videos.get(position).setCollectNum(selectedVideo.getCollectNum() + 1);
            }
            // The flip must come after the count update, or the branch above would read the new
            // state and change the count the wrong way.
            videos.get(position).setCollectStatus(!selectedVideo.isCollectStatus());

            videoAdapter.setData(videos);
            videoAdapter.notifyItemChanged(position);
        }
    }

    /**
     * 登录状态更新后刷新列表
     */
    @Override
    public void updateLoginState() {
        userProfile = DataCache.getInstance().get("userProfile", UserProfile.class);
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        page = 1;
        ((RankPresenter) presenter).loadWeekTopVideos(page, accountId);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the share SDK so that it can finish a share and call
        // the listener given in share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();  // 注销广播
        // After the receiver is removed, the share SDK releases the resources it holds for this
        // activity.
        UMShareAPI.get(this).release();  // 释放资源
    }

}
