/*
 * Shows a two-column, pull-to-refresh grid of forum activities loaded page by page through
 * ForumPresenter, which reports back through showActivityList. initData requests page 1. onRefresh
 * resets to page 1, and onLoadMore advances page before each request. showActivityList reads that
 * same page field to decide whether to replace or append the shared activities list. Tapping a
 * card opens EventDetailActivity with the activity's cover and data.
 */
package com.veldavio.standard.module.forum.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.base.activity.BaseActivity;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.module.forum.model.entity.ForumBean;
import com.veldavio.standard.module.forum.presenter.ForumPresenter;
import com.veldavio.standard.module.forum.view.iview.ForumView;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多活动
 */
public class MoreEventActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener
        , ForumView {

    private IRecyclerView recyclerView;
    private BaseRecyclerAdapter<ForumBean.ActivityBean> adapter;
    private List<ForumBean.ActivityBean> activities;
    private LoadMoreFooterView footerView;
    /**
     * Page of the most recent request, starting at 1; showActivityList relies on it to tell a
     * refresh result from a load-more result.
     */
    private int page;
    private int itemHeight;
    private int itemWidth;

    @Override
    protected BasePresenter createPresenter() {
        return createForumPresenter();
    }

    protected ForumPresenter createForumPresenter() {
        return new ForumPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        page = 1;
        ((ForumPresenter) presenter).loadActivities(page);

    }

    @Override
    protected void initView() {
        initTitleBar();
        // Half of the screen width minus 15dp of gaps, then a 1.56 aspect ratio. On a 1080px
        // screen at density 3, (1080 - 45) * 0.5 gives 517px wide, and 517 * 1.56 gives 806px
        // tall, both truncated by the int casts.
        itemWidth = (int) ((FoodStandardApplication.getInstance()
                .getScreenWidth() - DensityUtils.dp2px(this, 15.0F)) * 0.5);
        itemHeight = (int) (itemWidth * 1.56);
        recyclerView = (IRecyclerView) findViewById(R.id.rvRecyclerView);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super
                        .onScrollStateChanged(recyclerView, newState);
                // Image loading pauses only while a fling settles and resumes on drag or idle, so
                // images are not fetched for cards flying past.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new
                GridLayoutManager(this, 2));
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        footerView = (LoadMoreFooterView) recyclerView
                .getLoadMoreFooterView();
        initAdapter();
    }

    private void initTitleBar() {
        setHeadBackground(R.color.white);
        setBackVisible(true);
        setTitleVisible(true);
        setHeadTitle("食范活动");
        setHeadLineVisible(true);
    }


    private void initAdapter() {
        adapter = new BaseRecyclerAdapter<ForumBean.ActivityBean>(this, R.layout
                .rv_item_activity, new ArrayList<ForumBean.ActivityBean>()) {
            @Override
            protected void convert(CommonViewHolder holder, final ForumBean.ActivityBean
                    activity, int position) {
                ImageCacheView image = (ImageCacheView) holder.getView(R.id.ivActivity);
                RelativeLayout rlImage = (RelativeLayout) holder.getView(R.id.rlImage);
                // Recycled cells are resized on every bind to the precomputed grid size, so all
                // covers share the same dimensions.
                rlImage.getLayoutParams().width = itemWidth;
                rlImage.getLayoutParams().height = itemHeight;
                image.setImageSrc(activity.getCoverPicture());
                holder.setText(R.id.tvActivityName, activity.getName());
                TextView tvState = (TextView) holder.getView(com.veldavio.common.R.id.tvState);
                // Status matching ignores case; any status other than these three leaves tvState's
                // text unchanged.
                if ("STARTING".equalsIgnoreCase(activity.getActivityStatus())) {
                    tvState.setText("进行中");
                } else if ("ENDING".equalsIgnoreCase(activity.getActivityStatus())) {
                    tvState.setText("已结束");
                } else if ("WAITING".equalsIgnoreCase(activity.getActivityStatus())) {
                    tvState.setText("待开始");
                }
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MoreEventActivity.this, EventDetailActivity.class);
                        intent.putExtra("adPhotoUrl", activity.getCoverPicture());
                        // Putting the bean into the intent requires ActivityBean to be
                        // Serializable or Parcelable.
                        intent.putExtra("forumActivity", activity);
                        startActivity(intent);
                    }
                });
            }
        };

        recyclerView.setIAdapter(adapter);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onLoadMore() {
        // Does nothing when the footer already blocks loading or when no items have been loaded
        // yet.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            int firstVisiblePosition = ((GridLayoutManager) recyclerView
                    .getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
            // Loads more only once the first fully visible item is at position 3 or later.
            // Otherwise, including -1 when no item is fully visible, it hides the footer instead
            // of requesting.
            if (firstVisiblePosition >= 3) {
                footerView.setStatus(LoadMoreFooterView.Status.LOADING);
                // page is raised before the request, so showActivityList sees the load-more page
                // number when the results arrive.
                page = page + 1;
                ((ForumPresenter) presenter).loadActivities(page);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 下拉时调用
     */
    @Override
    public void onRefresh() {
        page = 1;
        // Clears any loading or end marker left over from earlier load-more pages.
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        ((ForumPresenter) presenter).loadActivities(page);
        // 3秒后无论请求是否返回都停止刷新动画
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(false);
            }
        }, 3000);
    }

    @Override
    public void showActivityList(List<ForumBean.ActivityBean> list) {
        // Touches recyclerView, footerView and adapter, so results must arrive after initView has
        // run.
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        if (1 == page) {
            // 下拉刷新
            recyclerView.setRefreshing(false);
            // An empty first page hides the whole list and leaves the previously held data as it
            // was.
            if (CollectionUtils.isEmpty(list)) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
        } else {
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
            if (CollectionUtils.isEmpty(list)) {
                // 加载完成
                if (!CollectionUtils.isEmpty(adapter.getData())) {
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                }
                return;
            }
        }
        // Created lazily and kept for the activity's lifetime; the adapter is handed this same
        // list each time.
        if (null == activities) {
            activities = new ArrayList<>();
        }
        if (1 == page) {
            // Page 1 replaces everything, so a refresh returning 10 items after 30 were loaded
            // leaves exactly 10. Later pages append.
            activities.clear();
            activities.addAll(list);
        } else {
            activities.addAll(list);
        }
        adapter.setData(activities);
        adapter.notifyDataSetChanged();
    }
}
