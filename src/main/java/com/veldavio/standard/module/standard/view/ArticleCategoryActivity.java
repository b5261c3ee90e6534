/*
 * Shows a paged list of articles for one category, whose id and title arrive as intent extras. The
 * list's refresh and load-more callbacks set pageNumber and call the presenter's loadArticles, and
 * the presenter answers through showArticles. That method reads pageNumber to decide whether the
 * result replaces the list (page 1) or is appended, so pageNumber must be updated before each load
 * call. Tapping a row opens the article detail screen, and a local broadcast later bumps the read
 * or comment count of one entry in the shared articles list.
 */
package com.veldavio.standard.module.standard.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.common.widget.DividerDecoration;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.standard.model.entity.Article;
import com.veldavio.standard.module.standard.presenter.ArticleListPresenter;
import com.veldavio.standard.module.standard.view.contract.ArticleListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章类别详情界面
 */
public class ArticleCategoryActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, ArticleListView {

    /**
     * List widget that provides the pull-to-refresh and load-more callbacks and the load-more
     * footer view.
     */
    private IRecyclerView recyclerView;
    private SimpleAdapter<Article> adapter;
    private LoadMoreFooterView loadMoreFooter;
    /**
     * Backing list handed to the adapter; it is created lazily in showArticles on the first
     * non-empty result, and the refresh receiver indexes into it.
     */
    private List<Article> articles;
    /**
     * Page last requested; starts at 1 and grows by one per load-more.
     */
    private int pageNumber;
    private int categoryId;
    private String categoryTitle;

    /**
     * Supplies the presenter that the base class stores in presenter; the other methods cast it
     * back to ArticleListPresenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createArticleListPresenter();
    }

    protected ArticleListPresenter createArticleListPresenter() {
        return new ArticleListPresenter(this);
    }

    /**
     * The refresh receiver is registered here and unregistered in onDestroy, so broadcasts reach
     * this screen only while it exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common);
        registerRefreshReceiver();
        initAdapter();
    }

    /**
     * Loads page 1 of the category; if the extra is missing, categoryId defaults to 0.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        pageNumber = 1;
        categoryId = getIntent().getIntExtra("categoryId", 0);
        categoryTitle = getIntent().getStringExtra("categoryTitle");
        // The loading indicator is hidden again in showArticles when the first result arrives.
        showLoading("");
        ((ArticleListPresenter) presenter).loadArticles(categoryId, pageNumber);
    }

    @Override
    protected void initView() {
        setHeadBackground(R.color.white);
        setHeadTitle(getIntent().getStringExtra("categoryTitle"));
        showBackButton(true);
        setBackIcon(R.drawable.icon_back_pre);
        recyclerView = (IRecyclerView) findViewById(R.id.recycleView);
        // While a fling is settling, Fresco's image pipeline is paused so images are not loaded
        // for rows that scroll past quickly. Any other state (idle or dragging) resumes it.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView v, int scrollState) {
                super.onScrollStateChanged(v, scrollState);
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        DividerDecoration divider = new DividerDecoration(this, LinearLayout.VERTICAL);
        divider.setDividerColor(R.color.line_split_color);
        divider.setDividerHeight(0.8f);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The footer is kept in a field because onRefresh, onLoadMore and showArticles all read or
        // set its status.
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Each bound row shows the cover, title, description, read count and comment count, and opens
     * the detail screen on click.
     */
    private void initAdapter() {
        adapter = new SimpleAdapter<Article>(this, R.layout.rv_item_article, new ArrayList<Article>()) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Article article, final int position) {
                ImageCacheView ivArticle = (ImageCacheView) holder.getView(R.id.ivArticle);
                ivArticle.setImageSrc(article.getCoverPicture());
                holder.setText(R.id.tvArticle, article.getTitle());
                holder.setText(R.id.tvDes, article.getDescription());
                // The counts are ints; concatenating them with an empty string turns them into
                // text for setText.
                holder.setText(R.id.tvReadNum, "" + article.getReadTimes());
                holder.setText(R.id.tvCommentNum, "" + article.getCommentAmount());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ArticleCategoryActivity.this, ArticleDetailActivity.class);
                        intent.putExtra(ArticleDetailActivity.FROM_WHICH, 2);
                        // The row's adapter position minus 2 is sent as "position"; the refresh
                        // receiver later uses the value it gets back directly as an index into
                        // articles.
                        intent.putExtra("position", position - 2);
                        intent.putExtra("articleId", article.getArticleId());
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setIAdapter(adapter);
        recyclerView.setIAdapter(adapter);
    }

    /**
     * Pull-to-refresh hides the footer and reloads from page 1, so showArticles will replace the
     * list rather than append to it.
     */
    @Override
    public void onRefresh() {
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        pageNumber = 1;
        ((ArticleListPresenter) presenter).loadArticles(categoryId, pageNumber);
    }

    /**
     * Requests the next page only when the footer allows it and the adapter already has items.
     * pageNumber is pre-incremented, so after page 1 the next request is page 2.
     */
    @Override
    public void onLoadMore() {
        if (loadMoreFooter.canLoadMore()) {
            if (adapter.getItemCount() > 0) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // When the first visible position is exactly 2, no request is made and the footer
                // is hidden instead.
                if (layoutManager.findFirstVisibleItemPosition() != 2) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                    ((ArticleListPresenter) presenter).loadArticles(categoryId, ++pageNumber);
                } else {
                    loadMoreFooter.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * With page 1, refreshing stops; an empty result hides the list and leaves the old data
     * untouched. With a later page, the footer is reset; an empty result shows THE_END if rows
     * already exist, and then returns. Otherwise the page is merged into articles and the whole
     * adapter is notified.
     */
    @Override
    public void showArticles(List<Article> result) {
        hideLoading();
        recyclerView.setVisibility(View.VISIBLE);
        if (pageNumber == 1) {
            recyclerView.setRefreshing(false);
            if (CollectionUtils.isEmpty(result)) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            // An empty later page means there is nothing more to load. pageNumber stays at the
            // value that was requested.
            if (CollectionUtils.isEmpty(result)) {
                if (!CollectionUtils.isEmpty(adapter.getData())) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                }
                return;
            }
        }
        if (articles == null) {
            articles = new ArrayList<>();
        }
        // Example: page 1 returns 10 items, so articles holds 10; page 2 returns 10 more, so it
        // holds 20. A refresh then clears the list back to the new page 1.
        if (pageNumber == 1) {
            articles.clear();
            articles.addAll(result);
        } else {
            articles.addAll(result);
        }
        adapter.setData(articles);
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the detail screen's broadcast. It adds 1 to the comment count when
     * isRefreshCommentNum is true and to the read count otherwise, then redraws only that row. A
     * missing "position" extra defaults to index 0.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position", 0);
            boolean isRefreshCommentNum = intent.getBooleanExtra("isRefreshCommentNum", false);
            Article article = articles.get(position);
            if (isRefreshCommentNum) {
                articles.get(position).setCommentAmount(article.getCommentAmount() + 1);
            } else {
                articles.get(position).setReadTimes(article.getReadTimes() + 1);
            }
            adapter.setData(articles);
            adapter.notifyItemChanged(position);
        }
    };

    private void registerRefreshReceiver() {
        IntentFilter mFilter = new IntentFilter();
        // Only broadcasts with this action string reach the receiver, and only through the
        // app-local LocalBroadcastManager.
        mFilter.addAction("REFRESH_CATEGORY_ARTICLE_STATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, mFilter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Unregistering here keeps LocalBroadcastManager from holding and calling the receiver after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }
}
