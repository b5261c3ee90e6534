/*
 * Shows a paged list of videos for one category passed in the launching intent, with
 * pull-to-refresh, load-more, like, favorite and share. onBundleReceived reads the category and
 * the cached user profile and asks VideoListPresenter for page 1; the presenter answers through
 * showVideos, showActionResult and showFollowResult. The page field links each request to its
 * result: showVideos replaces the list when page is 1 and appends otherwise. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, patches like and favorite counts
 * or reloads after a login. selectedVideo carries the tapped item from a click to its asynchronous
 * result or share callback.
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
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.model.RankModel;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.index.model.entity.VideoCategory;
import com.veldavio.standard.module.index.presenter.VideoListPresenter;
import com.veldavio.standard.module.index.view.video.VideoListView;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.util.ShareHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class VideoCategoryActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener, VideoListView {

    private IRecyclerView recyclerView;
    private SimpleAdapter<Video> videoAdapter;
    /**
     * Backing list that the adapter is given through setData. It stays null until showVideos first
     * receives a non-empty result, and the receiver and both result callbacks index into it.
     */
    private List<Video> videos;
    private LoadMoreFooterView loadMoreFooter;

    private UserProfile userProfile;
    /**
     * Stays 0 while no profile is cached, and is sent with every list, like and favorite request.
     */
    private int accountId;
    /**
     * One-based number of the page last requested. Refresh and login reset it to 1, and onLoadMore
     * increments it before requesting.
     */
    private int page;

    private VideoCategory category;
    private int categoryId;

    /**
     * Item whose share, like or favorite button was last tapped. The share callbacks and the two
     * result handlers read it after the asynchronous work finishes.
     */
    private Video selectedVideo;
    private Dialog shareDialog;
    /**
     * Intent extra key under which the caller must put a Serializable VideoCategory.
     */
    public static String categoryExtra = "videoCategory";

    @Override
    protected BasePresenter createPresenter() {
        // Goes through the protected factory so it can be overridden, but every presenter call
        // below casts to VideoListPresenter, so an override must still return one.
        return createVideoListPresenter();
    }

    protected VideoListPresenter createVideoListPresenter() {
        return new VideoListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common);

        // Registered here and unregistered in onDestroy, so broadcasts arrive for the whole life
        // of the activity, including while it is in the background.
        registerRefreshReceiver();
        // initAdapter calls recyclerView.setIAdapter, so recyclerView must already have been
        // assigned by initView at this point.
        initAdapter();
    }


    @Override
    protected void onBundleReceived(Bundle savedInstanceState) {
        // The extra is read without a check; getCategoryId below and setTitle in initView both
        // need it present.
        category = (VideoCategory) getIntent().getSerializableExtra(categoryExtra);
        userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        //获取接口
        page = 1;
        categoryId = category.getCategoryId();
        // The loading indicator started here is hidden at the top of showVideos.
        showLoadingWithMessage("");
        ((VideoListPresenter) presenter).loadVideoList(categoryId, page, accountId);
    }


    @Override
    protected void initView() {
        initShareDialog();
        setStatusBarColor(R.color.white);
        setTitle(category.getName());
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        recyclerView = (IRecyclerView) findViewById(R.id.recycleView);
        //惯性滑动时暂停加载图片，其余状态恢复加载
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        Glide.with(VideoCategoryActivity.this).pauseRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Glide.with(VideoCategoryActivity.this).resumeRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The footer's status is driven by onRefresh, onLoadMore and showVideos to show loading,
        // hidden or end-of-list.
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
    }


    /**
     * Built once and reused for every share. Its three platform icons route to this activity's
     * onClick, which maps each to a ShareHelper platform for the video stored in selectedVideo.
     */
    private void initShareDialog() {

        //初始化Dialog
        shareDialog = new Dialog(this, R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setCancelable(true);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_scale);
        shareDialog.findViewById(R.id.ivQQ).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivCircle).setOnClickListener(this);
        shareDialog.findViewById(R.id.ivWeixin).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    private void initAdapter() {
        // Starts with an empty list; showVideos later hands it the videos list through setData.
        videoAdapter = new SimpleAdapter<Video>(this, R.layout.rv_item_video_category, new ArrayList<Video>()) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Video video, final int position) {
                final ImageView videoImage = holder.getView(R.id.ivVideo);
                final ImageView startImage = holder.getView(R.id.ivVideoStart);
                // Gives the video area a 16:9 shape at full screen width, e.g. a width of 1080
                // gives 1080 * 9 / 16 = 607.5, truncated to 607.
                holder.getView(R.id.rlVideo).getLayoutParams().height = (int) (FoodStandardApplication.screenWidth * 9f / 16f);

                // A fixed size suffix is appended to the cover URL, and the default picture is
                // shown until the image loads.
                Glide.with(VideoCategoryActivity.this).load(video.getCoverPicture() + "@800w_400h").placeholder(R.drawable.home_default_pic).into(videoImage);
                holder.setText(R.id.tvVideoName, video.getName());
                holder.setText(R.id.tvLikeNum, "好食值 " + video.getLikeNum());
                holder.setText(R.id.tvCollectNum, "收藏 " + video.getCollectNum());
                ImageView likeView = holder.getView(R.id.ivLike);
                if (video.isLikeStatus()) {
                    likeView.setImageResource(R.drawable.video_btn_good_select);
                } else {
                    likeView.setImageResource(R.drawable.video_btn_good);
                }
                // The tag carries the bound Video, so onClick can tell which row's button was
                // pressed; the collect and share buttons are tagged the same way.
                likeView.setTag(video);
                likeView.setOnClickListener(VideoCategoryActivity.this);

                ImageView collectView = holder.getView(R.id.ivCollect);
                if (video.isCollectStatus()) {
                    collectView.setImageResource(R.drawable.bangdan_collect_select);
                } else {
                    collectView.setImageResource(R.drawable.bangdan_collect);
                }
                collectView.setTag(video);
                collectView.setOnClickListener(VideoCategoryActivity.this);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pairs the cover and the play icon with the transition names "video" and
                        // "videoStart". The options bundle is passed only on API 21 and above;
                        // older devices get a plain start.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(VideoCategoryActivity.this, Pair.create(videoImage, "video"), Pair.create(startImage, "videoStart"));
                        Intent intent = new Intent(VideoCategoryActivity.this, VideoDetailActivity.class);
                        intent.putExtra(VideoDetailActivity.FROM_WHICH_KEY, 6);
                        intent.putExtra("position", position - 2);
                        intent.putExtra("videoId", video.getVideoId());
                        if (Build.VERSION.SDK_INT >= 21) {
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    }
                });
                ImageView shareView = holder.getView(R.id.ivShare);
                shareView.setOnClickListener(VideoCategoryActivity.this);
                shareView.setTag(video);
            }
        };
        recyclerView.setIAdapter(videoAdapter);
    }


    @Override
    public void onClick(View v) {
        // Handles both the dialog's platform icons and the per-row like, collect and share
        // buttons, told apart by view id.
        switch (v.getId()) {
            case R.id.ivQQ:
                share(ShareHelper.platformQq);
                break;
            case R.id.ivWeixin:
                share(ShareHelper.platformWeixin);
                break;
            case R.id.ivCircle:
                share(ShareHelper.platformCircle);
                break;
            case R.id.ivShare:
                // Remembered before showing the dialog so the later share call and its callbacks
                // know which video is being shared.
                selectedVideo = (Video) v.getTag();
                shareDialog.show();
                break;
            case R.id.ivCollect:
                // Without a cached profile the login dialog is shown and no request is made.
                if (userProfile == null) {
                   showLoginDialog();
                } else {
                    selectedVideo = (Video) v.getTag();
                    ((VideoListPresenter) presenter).changeVideoFavorite(selectedVideo.getVideoId(), accountId, !selectedVideo.isCollectStatus());
                }
                break;
            case R.id.ivLike:
                if (userProfile == null) {
                    showLoginDialog();
                } else {
                    selectedVideo = (Video) v.getTag();
                    ((VideoListPresenter) presenter).changeVideoPraise(selectedVideo.getVideoId(), accountId, !selectedVideo.isLikeStatus());
                }
                break;
        }
    }


    /**
     * 分享
     */
    private void share(String platform) {
        // Shares a web page with a fixed title, the selected video's name, a fixed link and the
        // app logo to the platform chosen in onClick.
        ShareHelper.getInstance().shareWebResId(VideoCategoryActivity.this, "分享视频",
                selectedVideo.getName(), "http://news.sina.com.cn/", R.drawable.home_logo, new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        // Only a successful share closes the dialog and reports the share to
                        // RankModel for selectedVideo; on error or cancel the dialog stays open.
                        shareDialog.dismiss();
                        showShortToast("分享成功");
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
     * Reacts to "REFRESH_CATEGORY_VIDEO_STATE" broadcasts. With isUpdateLoginState set it reloads
     * page 1 for the current account; otherwise it sets the like or favorite state of the row at
     * position to status and moves its count by one, e.g. isRefreshLike true, status true and
     * likeNum 5 give a liked row showing 6.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing position extra falls back to 0, the first row.
            int position = intent.getIntExtra("position", 0);
            boolean status = intent.getBooleanExtra("status", false);
            boolean isRefreshLike = intent.getBooleanExtra("isRefreshLike", false);
            boolean isUpdateLoginState = intent.getBooleanExtra("isUpdateLoginState", false);
            if (isUpdateLoginState) {
                userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
                if (userProfile != null) {
                    accountId = userProfile.getAccountId();
                }
                page = 1;
                ((VideoListPresenter) presenter).loadVideoList(categoryId, page, accountId);
            } else {
                Video video = videos.get(position);

                if (isRefreshLike) {
                    videos.get(position).setLikeStatus(status);
                    if (status) {
                        videos.get(position).setLikeNum(video.getLikeNum() + 1);
                    } else {
                        videos.get(position).setLikeNum(video.getLikeNum() - 1);
                    }
                } else {
                    videos.get(position).setCollectStatus(status);
                    if (status) {
                        videos.get(position).setCollectNum(video.getCollectNum() + 1);
                    } else {
                        videos.get(position).setCollectNum(video.getCollectNum() - 1);
                    }
                }
                videoAdapter.setData(videos);
                // Only the affected row is rebound rather than the whole list.
                videoAdapter.notifyItemChanged(position);
            }
        }
    };

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one the broadcasting screens use, or no update
        // arrives.
        intentFilter.addAction("REFRESH_CATEGORY_VIDEO_STATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onRefresh() {
        // Hides the footer and restarts from page 1; showVideos then stops the refresh spinner and
        // replaces the list.
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        page = 1;
        ((VideoListPresenter) presenter).loadVideoList(categoryId, page, accountId);
    }

    @Override
    public void onLoadMore() {
        // Loads only when the footer allows it and rows exist. During a fling the footer is hidden
        // instead and page is left unchanged, e.g. after page 3 a load while settling requests
        // nothing, and the next one asks for page 4.
        if (loadMoreFooter.canLoadMore() && videoAdapter.getItemCount() > 0) {
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                page++;
                ((VideoListPresenter) presenter).loadVideoList(categoryId, page, accountId);
            } else {
                loadMoreFooter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showVideos(List<Video> data) {
        // Results for page 1 stop the refresh animation, and an empty first page hides the whole
        // list. An empty later page sets the footer to THE_END only when rows are already shown.
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        if (page == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtils.isEmpty(data)) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            if (CollectionUtils.isEmpty(data)) {
                if (!CollectionUtils.isEmpty(videoAdapter.getData())) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                }
                return;
            }
        }
        if (videos == null) {
            videos = new ArrayList<>();
        }
        // Page 1 replaces the contents so a refresh does not duplicate rows; later pages append.
        if (page == 1) {
            videos.clear();
            videos.addAll(data);
        } else {
            videos.addAll(data);
        }
        videoAdapter.setData(videos);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * 点赞或取消点赞的结果
     */
    @Override
    public void showActionResult(boolean success, String hint) {
        // On failure only the presenter's hint is shown and the row keeps its state.
        if (!success) {
            showShortToast(hint);
        } else {
            // Reads selectedVideo's state from before the change to pick the direction, then flips
            // it, e.g. a liked video with 10 drops to 9 and becomes unliked.
            int position = videos.indexOf(selectedVideo);
            if (selectedVideo.isLikeStatus()) {
                showShortToast("成功移除好食");
                videos.get(position).setLikeNum(selectedVideo.getLikeNum() - 1);
            } else {
                showShortToast("成功添加好食");
                videos.get(position).setLikeNum(selectedVideo.getLikeNum() + 1);
            }
            videos.get(position).setLikeStatus(!selectedVideo.isLikeStatus());
            videoAdapter.setData(videos);
            videoAdapter.notifyItemChanged(position);
        }
    }

    /**
     * 收藏或取消收藏的结果
     */
    @Override
    public void showFollowResult(boolean success, String hint) {
        // On failure only the hint is shown and the favorite state is left as it was.
        if (!success) {
            showShortToast(hint);
        } else {
            // Same pattern as the like result, e.g. a collected video with 4 favorites drops to 3
            // and becomes uncollected.
            int position = videos.indexOf(selectedVideo);
            if (selectedVideo.isCollectStatus()) {
                showShortToast("成功取消收藏");
                videos.get(position).setCollectNum(selectedVideo.getCollectNum() - 1);
            } else {
                showShortToast("成功收藏");
                videos.get(position).setCollectNum(selectedVideo.getCollectNum() + 1);
            }
            videos.get(position).setCollectStatus(!selectedVideo.isCollectStatus());
            videoAdapter.setData(videos);
            videoAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void updateLoginState() {
        // Same as the login branch of the receiver. If no profile is cached now, the previous
        // accountId is kept for the reload.
        userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        //获取接口
        page = 1;
        ((VideoListPresenter) presenter).loadVideoList(categoryId, page, accountId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI, which the share SDK needs to complete share flows
        // that return through another activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, and the share API is released along with the
        // activity.
        unregisterRefreshReceiver();
        UMShareAPI.get(this).release();
    }


}
