/*
 * Shows the signed-in account's collected videos as a two-column grid of 16:9 tiles that can be
 * refreshed and loaded page by page, and keeps the grid in step with collect and uncollect
 * broadcasts. loadData takes the account id from the cached profile and asks the presenter for
 * page 1. onRefresh and onLoadMore set page before requesting, and the presenter replies through
 * showVideos, which replaces or appends to videos depending on that page value. Tapping a tile
 * opens the detail screen with a shared-element transition. A local broadcast receiver, registered
 * in onCreateView and removed in onDestroyView, edits single tiles in place.
 */
package com.veldavio.standard.module.me.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseFragment;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.index.view.VideoDetailActivity;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.FavoriteVideoPresenter;
import com.veldavio.standard.module.me.view.callback.VideoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏(视频)
 */
public class CollectVideoFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, VideoListView {

    private IRecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private LoadMoreFooterView footerView;

    private SimpleAdapter<Video> adapter;
    private List<Video> videos;//服务器返回的全部数据
    private List<Video> displayedVideos;//当前显示的数据

    /**
     * Page of the latest request: 1 means the next result replaces the grid, and any higher value
     * means it is appended.
     */
    private int page;
    /**
     * Stays 0 when no profile has ever been cached, and that 0 is still sent with every request.
     */
    private int accountId;
    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        // The base class stores this as presenter, and loadData, onRefresh and onLoadMore cast it
        // back to FavoriteVideoPresenter.
        return createVideoPresenter();
    }

    protected FavoriteVideoPresenter createVideoPresenter() {
        // Protected, so a subclass can supply a different FavoriteVideoPresenter without changing
        // createPresenter.
        return new FavoriteVideoPresenter(this);
    }

    @Override
    public void loadData() {
        userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
        // Without a cached profile, accountId keeps its previous value.
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        // page must be 1 before the request so that showVideos clears the old tiles instead of
        // appending.
        page = 1;
        showLoadingWithMessage("");
        ((FavoriteVideoPresenter) presenter).loadVideos(page, accountId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.inflateView(inflater, R.layout.fragment_collect, container, false);
        setReloadable(true);
        // The receiver is registered here and removed in onDestroyView, so broadcasts are handled
        // for as long as the fragment's view lives.
        registerReceiver();
        initViews(view);
        initAdapter();
        return view;
    }

    private void initViews(View view) {
        recyclerView = (IRecyclerView) view.findViewById(R.id.recycleView);
        // Image requests are paused only while a fling settles and resumed in every other scroll
        // state; an exception from Glide here is printed and ignored, so scrolling goes on.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //newState：是否在滚动 0：停止滚动，1：用户拖拽滚动，2：动画滚动
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        Glide.with(getActivity()).pauseRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Glide.with(getActivity()).resumeRequests();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        noDataLayout = (LinearLayout) view.findViewById(R.id.llNoData);
        ((ImageView) view.findViewById(R.id.ivNoData)).setImageResource(R.drawable.collect_bg_none);
        ((TextView) view.findViewById(R.id.tvTips)).setText("列表这么空，快去收藏吧");
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        // The grid has two columns; onLoadMore casts this to LinearLayoutManager, which
        // GridLayoutManager extends.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
    }

    private void initAdapter() {
        // The adapter starts with an empty list that showVideos and the receiver replace later.
        adapter = new SimpleAdapter<Video>(getActivity(), R.layout.rv_item_my_video, new ArrayList<Video>()) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Video video, final int position) {
                RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rlVideo);
                // Each tile takes half of the screen width after subtracting 36dp. Example: on a
                // 1080px screen at 3x density, 36dp is 108px, which gives a width of 486.
                int width = (int) (((FoodStandardApplication.screenWidth - DensityUtils.dp2px(getActivity(), 36.0f)) / 2.0f));
                relativeLayout.getLayoutParams().width = width;
                // Integer division comes before the multiply, so 486 gives 486 / 16 = 30, then 30
                // * 9 = 270 rather than 273.
                relativeLayout.getLayoutParams().height = (width / 16 * 9);
                final ImageView coverView = (ImageView) holder.getView(R.id.ivVideo);
                final ImageView startIcon = (ImageView) holder.getView(R.id.ivVideoStart);
                // Every tile asks for the same fixed size suffix, whatever its computed width.
                Glide.with(getActivity()).load(video.getCoverPicture() + "@400w_300h").into(coverView);
                holder.setText(R.id.tvVideoName, video.getName());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到视频详情
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                Pair.create(coverView, "video"), Pair.create(startIcon, "videoStart"));
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                        intent.putExtra("fromWhich", 7);
                        // The adapter position is read when the tile is clicked, so later inserts
                        // and removals are reflected; the extra carries it less 2.
                        intent.putExtra("position", holder.getAdapterPosition() - 2);
                        intent.putExtra("videoId", video.getVideoId());
                        // Transition options are passed only on Lollipop and newer, and older
                        // versions start the detail screen without them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(intent, compat.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        recyclerView.setIAdapter(adapter);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // position defaults to 0 and status to false, meaning removal, when the extras are
            // missing.
            int position = intent.getIntExtra("position", 0);
            boolean status = intent.getBooleanExtra("status", false);//true:添加收藏，false:取消收藏
            // An out-of-range position is dropped here before displayedVideos.get could throw.
            if (displayedVideos == null || position >= displayedVideos.size()) {
                return;
            }
            // The video is taken from the snapshot, so re-collecting can restore a tile that was
            // already removed from videos.
            Video video = displayedVideos.get(position);
            if (!status) {
                displayedVideos = new ArrayList<>(videos);
                // Example: with tiles A, B, C, uncollecting position 0 snapshots A, B, C and
                // leaves B, C; collecting position 0 again takes A from the snapshot and gives A,
                // B, C.
                videos.remove(position);
            } else {
                videos.add(position, video);
            }
            // videos is the same instance the adapter already holds, and the per-item notify below
            // animates only the changed tile.
            adapter.setData(videos);
            if (!status) {
                adapter.notifyItemRemoved(position);
            } else {
                adapter.notifyItemInserted(position);
            }
            // When a removal leaves no tiles, the grid is hidden and the no-data view is shown.
            if (CollectionUtils.isEmpty(videos)) {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // This action differs from the one the article list listens for, so each list receives
        // only its own broadcasts.
        filter.addAction("REFRESH_MY_VIDEO_STATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onRefresh() {
        // Hiding the footer clears any loading or end state left over from earlier pages before
        // page 1 is requested again.
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        page = 1;
        ((FavoriteVideoPresenter) presenter).loadVideos(page, accountId);
    }

    @Override
    public void onLoadMore() {
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // When the last visible position is exactly 2, the footer is hidden and no request is
            // sent; otherwise the footer shows loading and the next page is requested.
            if (linearLayoutManager.findLastVisibleItemPosition() != 2) {
                footerView.setStatus(LoadMoreFooterView.Status.LOADING);
                // Incrementing before the request means showVideos sees a value above 1 and
                // appends.
                page++;
                ((FavoriteVideoPresenter) presenter).loadVideos(page, accountId);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void showVideos(List<Video> videos) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);

        // Page 1 ends the refresh spinner, and an empty first page shows the no-data view while
        // the adapter keeps its old data.
        if (page == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtils.isEmpty(videos)) {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // For later pages, an empty result sets THE_END only when tiles are already shown;
            // either way nothing is appended.
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
            if (CollectionUtils.isEmpty(videos)) {
                if (CollectionUtils.isEmpty(adapter.getData()))
                    return;
                else
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                return;
            }
        }

        // Created on the first non-empty result and reused afterwards.
        if (this.videos == null) {
            this.videos = new ArrayList<>();
        }
        //把新页的数据加入到列表里
        if (page == 1) {
            // Example: pages of 6 and 4 videos give 10 tiles, and a refresh returning 3 resets the
            // grid to 3.
            this.videos.clear();
            this.videos.addAll(videos);
        } else {
            this.videos.addAll(videos);
        }
        // displayedVideos keeps a copy of the list as shown before the last uncollect, so a
        // re-collected video is read from it after the receiver has removed it from videos.
        displayedVideos = new ArrayList<>(this.videos);
        // The adapter is handed the same list instance that the receiver later edits in place, and
        // the full notify redraws every tile.
        adapter.setData(this.videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onCreateView, so broadcasts stop once
        // the views they update are gone.
        unregisterReceiver();
    }
}
