/*
 * Builds the home screen: a pull-to-refresh list of new videos whose header holds an ad banner, a
 * horizontally scrolled category grid and a grid of top videos. onCreateView inflates the layout
 * and wires these views and their adapters. loadData or onRefresh asks the presenter for the whole
 * index, which comes back through showIndexModel and fills all four sections in one pass. Reaching
 * the list end calls onLoadMore, which requests the next page, and showVideos appends that page to
 * the shared newVideos list or marks the end. pageNum is the paging state these paths share, and
 * it is reset to 1 on every full reload.
 */
package com.veldavio.standard.module.index.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.facebook.drawee.generic.RoundingParams;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.widget.FullGridView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseFragment;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.model.entity.Advertising;
import com.veldavio.standard.module.index.model.entity.IndexModel;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.index.model.entity.VideoCategory;
import com.veldavio.standard.module.index.presenter.IndexPresenter;
import com.veldavio.standard.module.index.view.video.IndexVideoView;
import com.veldavio.standard.module.standard.view.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Decribe 首页
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener, IndexVideoView {

    /**
     * Delegates to createIndexPresenter so a subclass can override that hook and supply its own
     * IndexPresenter; every cast of presenter to IndexPresenter in this class relies on that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createIndexPresenter();
    }

    protected IndexPresenter createIndexPresenter() {
        return new IndexPresenter(this);
    }

    /**
     * Starts a full reload by resetting paging to page 1 before the request, so the next load-more
     * asks for page 2; the loading state shown here is hidden again in showIndexModel.
     */
    @Override
    public void loadData() {
        pageNum = 1;
        showLoadingWithMessage("");
        ((IndexPresenter) presenter).loadIndex();
    }

    /**
     * initViews must run before initNewVideos, because initNewVideos hands its adapter to
     * iRecyclerView, which initViews looks up; the receiver registered here is unregistered in
     * onDestroy.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.inflateView(inflater, R.layout.fragment_index, container, false);
        setReloadable(true);
        registerRefreshReceiver();
        initViews(view);
        initNewVideos();
        return view;
    }

    private HorizontalScrollView categoryScrollView;//分类滚动视图
    private FullGridView categoryGrid;//视频分类
    private CommonAdapter<VideoCategory> categoryAdapter;

    private FullGridView topVideoGrid;//推荐的视频
    private CommonAdapter<Video> topVideoAdapter;
    /**
     * Latest top-video list taken from the index model, also handed to the top-video adapter.
     */
    private List<Video> topVideos;

    private IRecyclerView iRecyclerView;
    private LoadMoreFooterView footerView;
    private SimpleAdapter<Video> videoAdapter;
    /**
     * Backing list for the new-video adapter: showIndexModel replaces it with the first page, and
     * showVideos extends it in place, so it stays null until a first page with videos arrives.
     */
    private List<Video> newVideos;
    private BGABanner banner;
    private View headerView;
    /**
     * Last page requested: 1 after a full reload, incremented before each load-more request.
     */
    private int pageNum;
    private LinearLayout networkTipsLayout;
    /**
     * Width in pixels of one category cell, set in initViews and reused by the category adapter
     * and by the grid width computed in showIndexModel.
     */
    private int itemWidth;

    private void initViews(View view) {
        // Screen width minus 32dp of margins, divided by 2.7 so about 2.7 cells fit across; e.g.
        // 1080px at density 3 gives (1080 - 96) / 2.7 ≈ 364px.
        itemWidth = (int) ((FoodStandardApplication.screenWidth - DensityUtils.dp2px(baseActivity, 32)) / 2.7);
        networkTipsLayout = (LinearLayout) view.findViewById(R.id.llNetworkTips);
        // The tips bar starts visible when getNetworkType() returns 0. After that,
        // onNetworkChanged controls it.
        if(FoodStandardApplication.getInstance().getNetworkType() == 0){
            networkTipsLayout.setVisibility(View.VISIBLE);
        }
        networkTipsLayout.setOnClickListener(this);
        iRecyclerView = (IRecyclerView) view.findViewById(R.id.rvIndex);
        // Pauses Glide image requests while a fling settles and resumes them in every other scroll
        // state, so covers are not fetched for rows that only pass by; getContext is checked
        // because the listener can still fire once the fragment is detached, and any exception
        // from Glide is only logged.
        iRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (getContext() != null) {
                            Glide.with(getContext()).resumeRequests();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        iRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        footerView = (LoadMoreFooterView) iRecyclerView.getLoadMoreFooterView();
        iRecyclerView.setOnLoadMoreListener(this);
        iRecyclerView.setOnRefreshListener(this);
        // The header is inflated with no parent and then added to the list, so the banner,
        // categories and top videos scroll together with the new-video rows.
        headerView = View.inflate(getActivity(), R.layout.header_index, null);
        headerView.findViewById(R.id.llGoodFood).setOnClickListener(this);

        iRecyclerView.addHeaderView(headerView);

        view.findViewById(R.id.ivSearch).setOnClickListener(this);//搜索
        banner = (BGABanner) headerView.findViewById(R.id.bgaBanner);
        // Banner height is two fifths of the screen width, e.g. 1080px wide gives 432px.
        banner.getLayoutParams().height = (int) (FoodStandardApplication.screenWidth * 2.0f / 5);
        // Each banner page is an ImageView that shows the ad picture, stretched by FIT_XY to fill
        // the fixed banner box.
        banner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
                ImageView view = (ImageView) itemView;
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                Advertising ad = ((Advertising) model);
                Glide.with(getActivity())
                        .load(ad.getBannerPicture())
                        .placeholder(R.drawable.home_default_pic)
                        .into(view);
            }
        });
        // Routes a banner tap by the ad type string: VIDEO and ARTICLE open their detail screen
        // with the ad's detail id, and AD opens a web page screen with the ad's title and URL; any
        // other type, or a null model, does nothing.
        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
                Advertising ad = (Advertising) model;
                if (ad == null) {
                    return;
                }
                String type = ad.getType();
                if ("VIDEO".equals(type)) {
                    Intent mIntent = new Intent(getActivity(), VideoDetailActivity.class);
                    mIntent.putExtra("videoId", ad.getDetailId());
                    startActivity(mIntent);
                } else if ("ARTICLE".equals(type)) {
                    Intent mIntent = new Intent(getActivity(), ArticleDetailActivity.class);
                    mIntent.putExtra("articleId", ad.getDetailId());
                    startActivity(mIntent);
                } else if ("AD".equals(type)) {
                    Intent mIntent = new Intent(getActivity(), AdvertisingActivity.class);
                    mIntent.putExtra("isFromIndex", true);
                    mIntent.putExtra("title", ad.getTitle());
                    mIntent.putExtra("h5Url", ad.getH5Url());
                    startActivity(mIntent);
                }
            }
        });
        // Both of these read views from headerView, so they must follow its inflation above.
        initCategories();
        initTopVideos();
    }

    /**
     * Puts a fixed-width, non-stretching grid inside a horizontal scroll view. It starts empty,
     * and showIndexModel later sets its column count and total width so that all categories sit in
     * one scrolling row.
     */
    private void initCategories() {
        categoryScrollView = (HorizontalScrollView) headerView.findViewById(R.id.hsvCategory);
        categoryGrid = (FullGridView) categoryScrollView.findViewById(R.id.gvCategory);

        categoryAdapter = new CommonAdapter<VideoCategory>(getActivity(), new ArrayList<VideoCategory>(), R.layout.gv_item_video_category) {
            @Override
            public void convert(ViewHolder holder, final VideoCategory category) {
                ImageCacheView view = (ImageCacheView) holder.getView(R.id.ivCategory);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The image is itemWidth wide and 0.397 of that high, e.g. 364px wide gives 144px.
                view.getLayoutParams().height = (int) (itemWidth * 0.397);
                view.getLayoutParams().width = itemWidth;
                RoundingParams params = RoundingParams.fromCornersRadius(DensityUtils.dp2px(getActivity(), 4));
                view.getHierarchy().setRoundingParams(params);
                view.setImageSrc(category.getPicture());
                holder.setText(R.id.tvCategory, category.getName());

                // The listener is set again each time a cell is bound, so a recycled view always
                // opens the category it currently shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), VideoCategoryActivity.class);
                        intent.putExtra(VideoCategoryActivity.categoryExtra, category);
                        startActivity(intent);
                    }
                });
            }
        };
        categoryGrid.setStretchMode(GridView.NO_STRETCH);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setHorizontalSpacing(DensityUtils.dp2px(getActivity(), 10));
        categoryGrid.setColumnWidth(itemWidth);
    }


    /**
     * Sets up the grid of top videos, shown two per row at 16:9, each opening the video detail
     * screen with a shared-element transition.
     */
    private void initTopVideos() {
        topVideoGrid = (FullGridView) headerView.findViewById(R.id.gvVideoTop);
        topVideoAdapter = new CommonAdapter<Video>(getActivity(), new ArrayList<Video>(), R.layout.gv_item_video_top) {
            @Override
            public void convert(final ViewHolder holder, final Video video) {
                final ImageView coverView = (ImageView) holder.getView(R.id.ivVideo);
                RelativeLayout layout = (RelativeLayout) holder.getView(R.id.rlVideo);
                // Two cells per row: screen width minus 36dp of margins and gap, halved. The
                // height then keeps 16:9, but dividing by 16 first truncates; e.g. 1080px at
                // density 3 gives (1080 - 108) / 2 = 486 wide, and 486 / 16 * 9 = 30 * 9 = 270
                // high.
                int itemSize = (int) ((FoodStandardApplication.screenWidth - DensityUtils.dp2px(getActivity(), 36)) / 2.0f);
                layout.getLayoutParams().width = itemSize;
                layout.getLayoutParams().height = itemSize / 16 * 9;

                final ImageView startView = (ImageView) holder.getView(R.id.ivVideoStart);
                Glide.with(getActivity())
                        .load(video.getCoverPicture())
                        .centerCrop()
                        .placeholder(R.drawable.home_default_pic)
                        .into(coverView);
                holder.setText(R.id.tvVideoName, video.getName());
                holder.setText(R.id.tvLikeNum, "\u597d\u98df\u503c\uff1a" + video.getLikeNum());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cover and play icon become shared elements named video and
                        // videoStart so the detail screen can animate them in; the options bundle
                        // is used only on API 21 and up, where scene transitions exist.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                Pair.create(coverView, "video"),
                                Pair.create(startView, "videoStart"));
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);//通过Intent传递Bundle数据
                        // The grid position and the source marker 5 are passed along with the
                        // video id.
                        intent.putExtra("position", holder.getPosition());
                        intent.putExtra(VideoDetailActivity.FROM_WHICH_KEY, 5);
                        intent.putExtra("videoId", video.getVideoId());
                        if (Build.VERSION.SDK_INT >= 21) {
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        topVideoGrid.setAdapter(topVideoAdapter);
    }

    /**
     * Builds the adapter for the main list rows, starting empty; showIndexModel and showVideos
     * later swap in its data.
     */
    private void initNewVideos() {
        videoAdapter = new SimpleAdapter<Video>(getActivity(), R.layout.rv_item_video, new ArrayList<Video>()) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Video video, int position) {
                final ImageView coverView = (ImageView) holder.getView(R.id.ivVideo);
                final ImageView startView = (ImageView) holder.getView(R.id.ivVideoStart);
                Glide.with(getActivity())
                        .load(video.getCoverPicture()+"@800w_400h")
                        .placeholder(R.drawable.home_default_pic)
                        .into(coverView);
                // Each row's video box spans the full screen width at 16:9, e.g. 1080px wide gives
                // 607px high.
                holder.getView(R.id.rlVideo).getLayoutParams().height = (int) (FoodStandardApplication.screenWidth * 9.0f / 16);
                holder.setText(R.id.tvVideoName, video.getName());
                // Reformats the creation time from full date-time text to the date only.
                holder.setText(R.id.tvTime, DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", video.getCreateTime()));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same shared-element launch as the top-video grid, but only the video id
                        // is passed.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                Pair.create(coverView, "video"),
                                Pair.create(startView, "videoStart"));
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);//通过Intent传递Bundle数据
                        intent.putExtra("videoId", video.getVideoId());
                        if (Build.VERSION.SDK_INT >= 21) {
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        iRecyclerView.setIAdapter(videoAdapter);
    }

    /**
     * Handles the header's top-video link, the search icon and the network tips bar, which opens
     * the system settings screen; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llGoodFood://好食视频
                startActivity(new Intent(getActivity(), VideoTopActivity.class));
                break;
            case R.id.ivSearch://搜索
                startActivity(new Intent(getActivity(), VideoSearchActivity.class));
                break;
            case R.id.llNetworkTips:
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            default:
                break;
        }
    }

    /**
     * Pull-to-refresh reloads the whole index from page 1 and hides the load-more footer.
     * showIndexModel stops the spinner when data arrives, and the delayed call stops it after 3
     * seconds in any case, so it still stops if no result returns.
     */
    @Override
    public void onRefresh() {
        pageNum = 1;
        //隐藏加载更多
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        ((IndexPresenter) presenter).loadIndex();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                iRecyclerView.setRefreshing(false);
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
        // Loads more only when the footer allows it and the list already has rows, so an empty
        // list never asks for page 2.
        if (footerView.canLoadMore() && videoAdapter.getItemCount() > 0) {
            int scrollState = iRecyclerView.getScrollState();
            // During a settling fling the footer is hidden and no request is made. Otherwise
            // pageNum is pre-incremented, so the first load-more after a reload requests page 2,
            // and it is not rolled back if that page comes back empty.
            if (scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                //加载更多
                footerView.setStatus(LoadMoreFooterView.Status.LOADING);
                ((IndexPresenter) presenter).loadVideos(++pageNum);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Listens inside the app only, through LocalBroadcastManager, for the REFRESH_INDEX_STATE
     * action; paired with unregisterRefreshReceiver in onDestroy.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_INDEX_STATE");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Called by the presenter with the full index. Loading and refresh indicators are cleared
     * first, then each section is updated only when its list is non-empty, so a null or empty list
     * leaves that section showing its previous content.
     */
    @Override
    public void showIndexModel(IndexModel model, boolean isFirstPage) {
        hideLoading();
        iRecyclerView.setRefreshing(false);
        if (model != null) {
            //分类
            List<VideoCategory> videoCategoryList = model.getVideoCategory();
            if (!CollectionUtils.isEmpty(videoCategoryList)) {
                categoryAdapter.setData(videoCategoryList);
                categoryAdapter.notifyDataSetChanged();
                // One column per category, and the grid width is the columns times itemWidth plus
                // 10dp per gap, counting one more gap than columns; e.g. 5 categories at 364px and
                // density 3 give 1820 + 180 = 2000px, wider than the screen, so the scroll view
                // scrolls.
                int numColumns = videoCategoryList.size();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth * numColumns + DensityUtils.dp2px(getActivity(),10 * (numColumns + 1)), ViewGroup.LayoutParams.MATCH_PARENT);
                categoryGrid.setLayoutParams(params);
                categoryGrid.setNumColumns(numColumns);
            }
            //精华视频
            topVideos = model.getTopVideos();
            if (!CollectionUtils.isEmpty(topVideos)) {
                topVideoAdapter.setData(topVideos);
                topVideoAdapter.notifyDataSetChanged();
            }
            //新视频
            if (!CollectionUtils.isEmpty(model.getNewVideos())) {
                // newVideos now refers to the model's list, and showVideos appends later pages to
                // it directly.
                newVideos = model.getNewVideos();
                videoAdapter.setData(newVideos);
                videoAdapter.notifyDataSetChanged();
            }
            //广告
            if (!CollectionUtils.isEmpty(model.getAd())) {
                // Autoplay is on only with more than one ad, so a single ad stays still.
                if (model.getAd().size() > 1) {
                    banner.setAutoPlayAble(true);
                } else {
                    banner.setAutoPlayAble(false);
                }
                banner.setData(model.getAd(), null);
            }
        }
    }

    /**
     * Receives a load-more page. The footer is cleared first. An empty page sets the footer to
     * THE_END when the list already has rows; otherwise the rows are appended to newVideos and the
     * adapter is redrawn.
     */
    @Override
    public void showVideos(List<Video> videos) {
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        if (CollectionUtils.isEmpty(videos)) {
            if (!CollectionUtils.isEmpty(videoAdapter.getData())) {
                footerView.setStatus(LoadMoreFooterView.Status.THE_END);
            }
            return;
        }
        newVideos.addAll(videos);
        videoAdapter.setData(newVideos);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the tips bar when the status is 0 and hides it for any other value; the null check
     * covers calls that arrive before onCreateView has bound the view.
     */
    @Override
    public void onNetworkChanged(int connectionStatus) {
        if (networkTipsLayout != null) {
            switch (connectionStatus) {
                case 0:
                    networkTipsLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    networkTipsLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Unregisters the receiver added in onCreateView, so the local broadcast manager no longer
     * holds this fragment's receiver once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }
}
