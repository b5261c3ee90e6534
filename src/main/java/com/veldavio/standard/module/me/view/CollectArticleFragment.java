/*
 * Shows the signed-in account's collected articles in a pull-to-refresh list that loads more pages
 * as the user scrolls, and keeps the list in step with collect and uncollect broadcasts. loadData
 * reads the cached profile to get the account id and asks the presenter for page 1. onRefresh
 * resets page to 1, onLoadMore increments it, and the presenter answers through showArticles,
 * which either replaces or appends to the articles list and hands it to the adapter. Because
 * showArticles reads page to decide between replacing and appending, page must be set before each
 * request. A local broadcast receiver removes or re-inserts single rows without reloading.
 */
package com.veldavio.standard.module.me.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.veldavio.common.widget.DividerDecoration;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseFragment;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.ArticleListPresenter;
import com.veldavio.standard.module.me.view.callback.ArticleListView;
import com.veldavio.standard.module.standard.model.entity.Article;
import com.veldavio.standard.module.standard.view.ArticleDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏（文章）
 */
public class CollectArticleFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, ArticleListView {

    private IRecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private LoadMoreFooterView footerView;

    private SimpleAdapter<Article> adapter;
    private List<Article> articles;//服务器返回的全部数据
    private List<Article> displayedArticles;//当前显示的数据

    /**
     * Page of the latest request: 1 means the next result replaces the list, and any higher value
     * means it is appended.
     */
    private int page;
    /**
     * Stays 0 when no profile has ever been cached, and that 0 is still sent to the presenter.
     */
    private int accountId;
    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        // The base class keeps this as presenter, and the casts in loadData, onRefresh and
        // onLoadMore rely on it being an ArticleListPresenter.
        return createArticlePresenter();
    }

    /**
     * Protected, so a subclass can return a different ArticleListPresenter while createPresenter
     * stays unchanged.
     */
    protected ArticleListPresenter createArticlePresenter() {
        return new ArticleListPresenter(this);
    }

    @Override
    public void loadData() {
        userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
        // Without a cached profile, accountId keeps whatever value it already had.
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        // Resetting page before the request makes showArticles treat the answer as a fresh list
        // and clear the old rows.
        page = 1;
        showLoadingWithMessage("");
        ((ArticleListPresenter) presenter).loadArticles(page, accountId);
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
        noDataLayout = (LinearLayout) view.findViewById(R.id.llNoData);
        ((ImageView) view.findViewById(R.id.ivNoData)).setImageResource(R.drawable.collect_bg_none);
        ((TextView) view.findViewById(R.id.tvTips)).setText("列表这么空，快去收藏吧");
        // Dividers are inset by 12dp, converted to pixels for the screen density.
        DividerDecoration linearItemDecoration = new DividerDecoration(getActivity(), 1, DensityUtils.dp2px(getActivity(), 12.0f));
        linearItemDecoration.setColor(R.color.line_split_color);
        linearItemDecoration.setLineHeight(0.8f);
        recyclerView.addItemDecoration(linearItemDecoration);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
        // The footer is kept in a field because onRefresh, onLoadMore and showArticles all read or
        // change its status.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
    }

    private void initAdapter() {
        // The adapter starts empty, and showArticles and the receiver supply its data later.
        adapter = new SimpleAdapter<Article>(getActivity(), R.layout.rv_item_my_article, new ArrayList<Article>()) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Article article, int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.ivArticle);
                Glide.with(getActivity()).load(article.getCoverPicture()).into(imageView);
                holder.setText(R.id.tvArticle, article.getTitle());
                holder.setText(R.id.tvDes, article.getDescription());
                // A new listener is set on every bind, so a recycled row always opens the article
                // it currently shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击文章
                        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        intent.putExtra(ArticleDetailActivity.FROM_WHICH, 3);
                        // getAdapterPosition is read at click time, so it reflects inserts and
                        // removals made after binding; the extra carries that position less 2.
                        intent.putExtra("position", holder.getAdapterPosition() - 2);
                        intent.putExtra("articleId", article.getArticleId());
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setIAdapter(adapter);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only this action reaches refreshReceiver.
        filter.addAction("REFRESH_LOGIN_STATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onRefresh() {
        // Hiding the footer clears any loading or end state left over from an earlier page.
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        page = 1;
        ((ArticleListPresenter) presenter).loadArticles(page, accountId);
    }

    @Override
    public void onLoadMore() {
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // When the last visible position is exactly 2, no request is made and the footer is
            // hidden; any other position moves on to the next page.
            if (linearLayoutManager.findLastVisibleItemPosition() != 2) {
                footerView.setStatus(LoadMoreFooterView.Status.LOADING);
                // page is incremented before the request, so showArticles sees a value above 1 and
                // appends.
                page++;
                ((ArticleListPresenter) presenter).loadArticles(page, accountId);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showArticles(List<Article> articles) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);

        // Page 1 stops the refresh spinner, and an empty first page shows the no-data view without
        // touching the adapter.
        if (page == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtils.isEmpty(articles)) {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // For later pages, an empty result with rows already shown sets the footer to THE_END,
            // and with no rows the footer stays GONE; in both cases nothing is appended.
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
            if (CollectionUtils.isEmpty(articles)) {
                if (CollectionUtils.isEmpty(adapter.getData()))
                    return;
                else
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                return;
            }
        }

        // Created lazily on the first non-empty result.
        if (this.articles == null) {
            this.articles = new ArrayList<>();
        }
        if (page == 1) {
            // Example: page 1 with 10 items then page 2 with 5 gives 15 rows, and a refresh that
            // returns 8 clears them down to 8.
            this.articles.clear();
        }
        this.articles.addAll(articles);
        // displayedArticles keeps a copy of the list as shown before the last uncollect, so a
        // re-collected article is read from it after the receiver has removed it from articles.
        displayedArticles = new ArrayList<>(this.articles);

        // The adapter gets the same list instance that the receiver later changes in place, and
        // notifyDataSetChanged redraws every row.
        adapter.setData(this.articles);
        adapter.notifyDataSetChanged();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // position defaults to 0 when the extra is missing, and status defaults to false,
            // meaning removal.
            int position = intent.getIntExtra("position", 0);
            boolean status = intent.getBooleanExtra("status", false);//true:添加收藏，false:取消收藏
            // A position at or beyond the end of the snapshot drops the broadcast, which also
            // guards the get below.
            if (displayedArticles == null || position >= displayedArticles.size()) {
                return;
            }
            // The article is read from the snapshot before any change, so it is still there after
            // an earlier removal from articles.
            Article article = displayedArticles.get(position);
            if (!status) {
                displayedArticles = new ArrayList<>(articles);
                // Example: with rows A, B, C, uncollecting position 1 snapshots A, B, C and leaves
                // A, C; collecting position 1 again takes B from the snapshot and restores A, B,
                // C.
                articles.remove(position);
            } else {
                articles.add(position, article);
            }
            adapter.setData(articles);
            if (!status) {
                // Per-item notifications animate only the changed row instead of redrawing the
                // whole list.
                adapter.notifyItemRemoved(position);
            } else {
                adapter.notifyItemInserted(position);
            }
            // When a removal empties the list, the list is hidden and the no-data view is shown.
            if (CollectionUtils.isEmpty(articles)) {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }
}
