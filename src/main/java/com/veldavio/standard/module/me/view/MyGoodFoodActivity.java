/*
 * Shows the current user's good-food entries as a paged, pull-to-refresh list: each entry has a
 * video count, a time label and a nested list of its videos. The account id comes from the cached
 * user profile. A page is requested from GoodFoodListPresenter in getBundleExtras, onRefresh and
 * onLoadMore, and the results arrive through showGoodFoods. The shared page field decides whether
 * a result replaces the stored list or extends it. Before display, adjacent entries with equal
 * begin times are merged into one entry, and tapping a video opens VideoDetailActivity.
 */
package com.veldavio.standard.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.DateUtils;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.widget.FullListView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.index.view.VideoDetailActivity;
import com.veldavio.standard.module.me.model.entity.GoodFood;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.GoodFoodListPresenter;
import com.veldavio.standard.module.me.view.callback.GoodFoodListView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 我的好食
 */
public class MyGoodFoodActivity extends BaseActivity implements OnLoadMoreListener,
        OnRefreshListener, GoodFoodListView {
    private IRecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private SimpleAdapter<GoodFood> adapter;
    private LoadMoreFooterView loadMoreFooter;
    /**
     * Every entry loaded so far, across pages. After each showGoodFoods it is replaced by the
     * merged list, so the next page is appended to entries that may already be merged.
     */
    private List<GoodFood> goodFoods;
    /**
     * One-based page number. onLoadMore raises it before requesting, onRefresh resets it to 1, and
     * showGoodFoods reads it to choose between replacing and appending.
     */
    private int page;
    /**
     * Stays 0 when no cached profile exists, and that 0 is then sent with every page request.
     */
    private int accountId;
    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter, which a subclass can override to supply a different
        // GoodFoodListPresenter. The casts to GoodFoodListPresenter elsewhere rely on that type.
        return newPresenter();
    }

    protected GoodFoodListPresenter newPresenter() {
        return new GoodFoodListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common);
        // initAdapter calls recyclerView.setIAdapter, so recyclerView must already have been
        // assigned by initViews before this line runs.
        initAdapter();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
        if(userProfile!=null){
            accountId = userProfile.getAccountId();
        }
        // The first request is always for page 1. The loading indicator shown here is hidden again
        // at the start of showGoodFoods.
        page = 1;
        showLoadingWithMessage("");
        ((GoodFoodListPresenter) presenter).loadGoodFoods(page,accountId);
    }

    @Override
    protected void initViews() {
        setStatusBarColor(R.color.white);
        setTitle("我的好食");
        setBackVisible(true);
        setBackImage(R.drawable.icon_back_pre);
        recyclerView = (IRecyclerView) findViewById(R.id.recycleView);
        noDataLayout = (LinearLayout) findViewById(R.id.llNoData);
        ((ImageView) findViewById(R.id.ivNoData)).setImageResource(R.drawable.good_bg_none);
        ((TextView) noDataLayout.findViewById(R.id.tvTips)).setText("没有好食的你一定是个假吃货");
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Kept in a field because onRefresh, onLoadMore and showGoodFoods all switch the footer
        // status between GONE, LOADING and THE_END.
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {

    }

    private void initAdapter() {
        // Starts with an empty list. Rows appear only after showGoodFoods passes in data through
        // setData.
        adapter = new SimpleAdapter<GoodFood>(this, R.layout.rv_item_my_good_food, new ArrayList<>()) {
            @Override
            protected void convert(RecyclerViewHolder viewHolder, GoodFood entity, int position) {
                // A null or empty video list shows a count of 0 instead of failing on size().
                viewHolder.setText(R.id.tvVideoNum, CollectionUtils.isEmpty(entity.getVideoList())?"共计：0":"共计：" + entity.getVideoList().size());
                TextView tvTime = viewHolder.getView(R.id.tvTime);
                // The fixed label is used only when the current time is strictly after the begin
                // time and strictly before the end time. Otherwise both times are reformatted to
                // month and day and joined with "~". Both strings must parse with the pattern
                // "yyyy-MM-dd HH:mm:ss".
                if (new DateTime().isAfter(new DateTime(DateUtils.getInstance().parseDate(entity.getBeginTime(), "yyyy-MM-dd HH:mm:ss")))
                        && new DateTime().isBefore(new DateTime(DateUtils.getInstance().parseDate(entity.getEndTime(), "yyyy-MM-dd HH:mm:ss")))) {
                    tvTime.setText("本周  ");
                } else {
                    tvTime.setText(DateUtils.convertDate("yyyy-MM-dd HH:mm:ss", "MM月dd日", entity.getBeginTime()) + "~" + DateUtils.convertDate("yyyy-MM-dd HH:mm:ss", "MM月dd日", entity.getEndTime()));
                }
                FullListView lvVideo = viewHolder.getView(R.id.lvVideo);
                List<Video> videos = entity.getVideoList();
                // The nested list is hidden for entries without videos. It is made visible again
                // in the else branch, because recycled rows may have hidden it earlier.
                if (CollectionUtils.isEmpty(videos)) {
                    lvVideo.setVisibility(View.GONE);
                } else {
                    lvVideo.setVisibility(View.VISIBLE);
                    // A new adapter is built on every bind, so a recycled row never keeps the
                    // videos of the entry it showed before.
                    CommonAdapter<Video> videoAdapter = new CommonAdapter<Video>(MyGoodFoodActivity.this, new ArrayList<>(), R.layout.lv_item_my_good_food) {
                        @Override
                        public void convert(ViewHolder viewHolder, Video video) {
                            viewHolder.setText(R.id.tvVideoName, video.getName());
                            viewHolder.setText(R.id.tvTime, DateUtils.convertDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", video.getCreateTime()));
                            ImageCacheView ivVideo = viewHolder.getView(R.id.ivVideo);
                            ivVideo.setImageSrc(video.getCoverPicture());
                            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MyGoodFoodActivity.this, VideoDetailActivity.class);
                                    intent.putExtra("fromWhich",10);
                                    // Passes the outer row position given to convert, minus 2, not
                                    // the video's index within the nested list.
                                    intent.putExtra("position",position-2);
                                    intent.putExtra("videoId",video.getVideoId());
                                    startActivity(intent);
                                }
                            });
                        }
                    };
                    lvVideo.setAdapter(videoAdapter);
                    // The data is set after the adapter is attached and is followed by an explicit
                    // refresh of the nested list.
                    videoAdapter.setData(videos);
                    videoAdapter.notifyDataSetChanged();
                }
            }
        };
        recyclerView.setIAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 makes showGoodFoods take its first-page branch, which clears the
        // stored entries instead of appending to them.
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        page = 1;
        ((GoodFoodListPresenter) presenter).loadGoodFoods(page,accountId);
    }

    @Override
    public void onLoadMore() {
        // No request is made while the footer refuses more loads or the adapter is empty. When the
        // last visible position is exactly 2, the footer view is hidden instead of loading.
        if (loadMoreFooter.canLoadMore() && adapter.getItemCount() > 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            if (lastVisiblePosition != 2) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                // Incremented before the request, so showGoodFoods sees the new page number when
                // the result arrives.
                page++;
                ((GoodFoodListPresenter) presenter).loadGoodFoods(page,accountId);
            } else {
                loadMoreFooter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showGoodFoods(List<GoodFood> goodFoodList) {
        // Both views are reset to the list-visible state first. An empty first page then switches
        // to the no-data layout. An empty later page only marks THE_END, and only when data is
        // already shown, keeping the existing rows.
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        if (page == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtils.isEmpty(goodFoodList)) {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            if (CollectionUtils.isEmpty(goodFoodList)) {
                if(!CollectionUtils.isEmpty(adapter.getData())){
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                }
                return;
            }
        }
        if (goodFoods == null) {
            goodFoods = new ArrayList<>();
        }
        if (page == 1) {
            goodFoods.clear();
            // Page 1 replaces everything; later pages are appended and the merge below runs again
            // over the whole list.
            goodFoods.addAll(goodFoodList);
        } else {
            goodFoods.addAll(goodFoodList);
        }
        //开始时间相同的相邻数据合并为一项
        List<GoodFood> newGoodFoods = new ArrayList<>();
        // For begin times A, A, A, B: item 0 is added and takes the videos of items 1 and 2, which
        // are skipped as combined indexes; item 3 is added as the last element. The result is
        // [A(merged), B].
        int lastCombinePosition = -1;
        for (int i = 0;i<goodFoods.size();i++) {
            if(i!=goodFoods.size()-1){
                // Needs a non-null begin time on every item and a non-null, mutable video list on
                // both items. The first item of the run has its list extended in place.
                if(goodFoods.get(i).getBeginTime().equals(goodFoods.get(i+1).getBeginTime())){
                    // i equals lastCombinePosition when item i was already absorbed into the
                    // previous entry. In that case it is not added again, and its successor's
                    // videos go into that same entry.
                    if(i!=lastCombinePosition){
                        newGoodFoods.add(goodFoods.get(i));
                    }
                    lastCombinePosition = i+1;
                    // The videos are appended to the last entry in newGoodFoods, which is the
                    // first item of the current run of equal begin times.
                    newGoodFoods.get(newGoodFoods.size()-1).getVideoList().addAll(goodFoods.get(i+1).getVideoList());
                }else {
                    if(i!=lastCombinePosition){
                        newGoodFoods.add(goodFoods.get(i));
                    }
                }
            }else if(i!=lastCombinePosition){
                newGoodFoods.add(goodFoods.get(i));
            }
        }
        // The merged list becomes the stored list, so merged entries are not split again on later
        // pages.
        goodFoods = newGoodFoods;
        adapter.setData(goodFoods);
        adapter.notifyDataSetChanged();
    }
}
