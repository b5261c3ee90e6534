/*
 * Shows a screen with a list of articles under a header that holds an ad banner and a grid of
 * article categories, with pull-to-refresh and paging. onCreateView builds the views, then
 * loadData or onRefresh asks the StandardPresenter for page 1. That result arrives in
 * showStandardData, which fills the grid, the list and the banner. onLoadMore requests later
 * pages, and showArticleList appends them to the shared articles list, while a local broadcast
 * raises one article's read or comment count in place.
 */
package com.veldavio.standard.module.standard.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.widget.CircleImageView;
import com.veldavio.common.widget.DividerDecoration;
import com.veldavio.common.widget.FullGridView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseFragment;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.model.entity.Advertising;
import com.veldavio.standard.module.standard.model.entity.Article;
import com.veldavio.standard.module.standard.model.entity.ArticleCategory;
import com.veldavio.standard.module.standard.model.entity.StandardModel;
import com.veldavio.standard.module.standard.presenter.StandardPresenter;
import com.veldavio.standard.module.standard.view.contract.StandardDataView;

import java.util.ArrayList;
import java.util.List;

public class StandardFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener, StandardDataView {

    private static final String TAG = StandardFragment.class.getSimpleName();

    private IRecyclerView recyclerView;
    private LoadMoreFooterView loadMoreFooter;

    private SimpleAdapter<Article> articleAdapter;
    private CommonAdapter<ArticleCategory> categoryAdapter;
    /**
     * The last page number requested: loadData and onRefresh reset it to 1, and onLoadMore
     * increments it before the request, so the first load-more asks for page 2.
     */
    private int page;
    /**
     * This holds the same list object the article adapter shows. Later pages are appended to it,
     * and refreshReceiver indexes into it by position. It stays null until showStandardData
     * receives a model with articles.
     */
    private List<Article> articles;

    private FullGridView categoryGrid;
    private View headerView;
    private LinearLayout networkTipsLayout;
    private BGABanner banner;

    @Override
    protected BasePresenter createPresenter() {
        return createStandardPresenter();
    }

    /**
     * A protected hook that createPresenter delegates to, so a subclass can override it to supply
     * a different StandardPresenter; the presenter gets this fragment as its view.
     */
    protected StandardPresenter createStandardPresenter() {
        return new StandardPresenter(this);
    }

    @Override
    public void loadData() {
        // Restarting at page 1 keeps paging in step with a fresh load; the loading indicator shown
        // next is hidden again in showStandardData.
        page = 1;
        showLoadingWithMessage("");
        ((StandardPresenter) presenter).loadStandard();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflateView(inflater, R.layout.fragment_standard, container, false);
        setReloadable(true);
        // Registered here and unregistered in onDestroyView. Broadcasts can arrive while the
        // fragment is in the background.
        registerRefreshReceiver();
        // initViews must run first because it assigns recyclerView, which initArticleList uses to
        // attach the article adapter.
        initViews(view);
        initArticleList();
        return view;
    }

    private void initViews(View view) {
        setTitle(getString(R.string.standard));

        networkTipsLayout = (LinearLayout) view.findViewById(R.id.llNetworkTips);
        // A network type of 0 shows the tips bar at startup; onNetworkChanged keeps it in sync
        // afterwards with the same rule.
        if(FoodStandardApplication.getInstance().getNetworkType() == 0){
            networkTipsLayout.setVisibility(View.VISIBLE);
        }
        networkTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Tapping the tips bar opens the system settings screen through the plain settings
                // action.
                intent.setAction("android.settings.SETTINGS");
                startActivity(intent);
            }
        });

        //表格
        recyclerView = (IRecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading through Fresco is paused only while a fling is settling and
                // resumed on idle or drag, so fast scrolls do not start many loads.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();              //暂停加载新图片
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        DividerDecoration divider = new DividerDecoration(getActivity(), LinearLayout.VERTICAL, DensityUtils.dp2px(getActivity(), 12));
        divider.setColor(R.color.line_split_color);
        divider.setWidth(0.8f);
        recyclerView.addItemDecoration(divider);

        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);

        //轮播头条
        headerView = View.inflate(getActivity(), R.layout.header_standard, null);
        recyclerView.addHeaderView(headerView);
        banner = (BGABanner) headerView.findViewById(R.id.bgaBanner);
        // The banner height is two fifths of the screen width, e.g. a 1080 px wide screen gives
        // 1080 * 2 / 5 = 432 px.
        banner.getLayoutParams().height = (int) (FoodStandardApplication.screenWidth * 2f / 5);
        banner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
                ImageView ivImageView = (ImageView) itemView;
                ivImageView.setScaleType(ImageView.ScaleType.FIT_XY);                                                         //改变填充方式
                // Each banner model is an Advertising item from showStandardData, and Glide shows
                // a placeholder until its picture loads.
                Advertising advertising = (Advertising) model;
                Glide.with(getActivity()).load(advertising.getBannerPicture()).placeholder(R.drawable.home_default_pic).into(ivImageView);
            }
        });
        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
                Advertising advertising = (Advertising) model;
                // A click opens the article detail for the ad's articleId, and a null model is
                // ignored.
                if (null != advertising) {
                    Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    intent.putExtra("articleId", advertising.getArticleId());
                    startActivity(intent);
                }
            }
        });

        // This runs after headerView is inflated because the category grid is looked up inside the
        // header.
        initCategoryGrid();
    }

    private void initCategoryGrid() {
        //食品安全分类
        categoryGrid = (FullGridView) headerView.findViewById(R.id.gvArticleCategory);
        // The adapter starts with an empty list that showStandardData replaces, and each cell's
        // row height is fixed at 72 dp.
        categoryAdapter = new CommonAdapter<ArticleCategory>(getActivity(), new ArrayList<ArticleCategory>(), R.layout.gv_item_article_category) {
            @Override
            public void convert(ViewHolder holder, final ArticleCategory category) {
                holder.getView(R.id.llCategory).getLayoutParams().height = DensityUtils.dp2px(getActivity(), 72);
                CircleImageView iv = (CircleImageView) holder.getView(R.id.cvCategory);
                Glide.with(getActivity()).load(category.getPicture()).into(iv);
                holder.setText(R.id.tvArticleCategory, category.getName());
                holder.setText(R.id.tvDes, category.getDescription());
                // The listener captures the category bound in this call, so it is set again each
                // time convert binds a view.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ArticleCategoryActivity.class);
                        intent.putExtra("categoryId", category.getCategoryId());
                        intent.putExtra("categoryTitle", category.getName());
                        startActivity(intent);
                    }
                });
            }
        };
        categoryGrid.setAdapter(categoryAdapter);
    }

    private void initArticleList() {
        // The list starts empty; showStandardData swaps in the model's article list and
        // showArticleList appends to it.
        articleAdapter = new SimpleAdapter<Article>(getActivity(), R.layout.rv_item_article, new ArrayList<Article>()) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Article item, final int position) {
                ((ImageCacheView) holder.getView(R.id.ivArticle)).setImageSrc(item.getCoverPicture());
                holder.setText(R.id.tvArticle, item.getTitle());
                holder.setText(R.id.tvDes, item.getDescription());
                holder.setText(R.id.tvReadNum, item.getReadTimes() + "");
                holder.setText(R.id.tvCommentNum, item.getCommentAmount() + "");
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        intent.putExtra(ArticleDetailActivity.FROM_WHICH, 1);
                        // The detail screen receives the adapter position minus two along with
                        // FROM_WHICH set to 1 and the article id.
                        intent.putExtra("position", position - 2);
                        intent.putExtra("articleId", item.getArticleId());
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setIAdapter(articleAdapter);
    }

    /******************************
     * RecyclerView设置头部刷新
     ********************************/
    @Override
    public void onRefresh() {
        page = 1;
        // Hiding the footer clears any THE_END or LOADING state from the previous paging run
        // before page 1 is fetched again.
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        ((StandardPresenter) presenter).loadStandard();
        // The refresh indicator is stopped after 3000 ms whatever the result, and showStandardData
        // also stops it when data arrives first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(false);
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
        // Paging needs the footer to allow loading and at least one item in the adapter, so an
        // empty list never requests page 2.
        if (loadMoreFooter.canLoadMore() && articleAdapter.getItemCount() > 0) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = llm.findFirstVisibleItemPosition();
            // When the first visible position is 1 the footer is hidden and nothing is requested;
            // any other position shows LOADING and asks for the next page.
            if (position != 1) {
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                Log.e(TAG, "onLoadMore----------");
                ((StandardPresenter) presenter).loadArticles(++page);
            } else {
                loadMoreFooter.setVisibility(View.GONE);
            }
        }
    }

    /************************
     * 显示轮播和分类
     ******************************/
    @Override
    public void showStandardData(StandardModel model, boolean withCategory) {
        hideLoading();
        recyclerView.setRefreshing(false);
        // A null model only hides the loading and refresh indicators and leaves the current
        // content as it is.
        if (null != model) {
            if (!CollectionUtils.isEmpty(model.getArticleCategories())) {
                categoryAdapter.setData(model.getArticleCategories());
                categoryAdapter.notifyDataSetChanged();
            }
            // When the model brings articles, articles refers to its list from here on. Later
            // pages are appended to this list.
            if (!CollectionUtils.isEmpty(model.getNewArticles())) {
                articles = model.getNewArticles();
                articleAdapter.setData(articles);
                articleAdapter.notifyDataSetChanged();
            }
            if(!CollectionUtils.isEmpty(model.getAd())) {
                // Auto-play is turned on only when there is more than one ad, e.g. 3 ads rotate
                // while a single ad stays still.
                banner.setAutoPlayAble(model.getAd().size() > 1);           //超过1张，自动轮播
                banner.setData(model.getAd(), null);
            }
        }
    }

    @Override
    public void showArticleList(List<Article> result) {
        // The footer is hidden first, and then only an empty page shown after existing data
        // switches it to THE_END; an empty page with no data leaves it hidden.
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        if (CollectionUtils.isEmpty(result)) {
            if (!CollectionUtils.isEmpty(articleAdapter.getData()))
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
        } else {
            // New items are appended to the list set by showStandardData, so this expects
            // showStandardData to have run with articles first.
            articles.addAll(result);
            articleAdapter.setData(articles);
            articleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNetworkChanged(int status) {
        // The view may not exist yet when a network change arrives, so the null check skips the
        // update then; status 0 shows the tips and any other value hides them.
        if(networkTipsLayout != null){
            switch (status) {
                case 0:
                    networkTipsLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    networkTipsLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void registerRefreshReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_ARTICLE_STATE");
        // The receiver listens only on the app-local broadcast channel for the
        // REFRESH_ARTICLE_STATE action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver(){
        if(refreshReceiver != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Increments one article's counter in place: comments when isRefreshCommentNum is true,
     * otherwise reads, each by exactly one.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The position defaults to 0 when the extra is missing and is used directly as an
            // index into articles.
            int position = intent.getIntExtra("position", 0);
            boolean isRefreshCommentNum = intent.getBooleanExtra("isRefreshCommentNum", false);
            Log.e(TAG, "position" + position);
            Article article = articles.get(position);
            if(isRefreshCommentNum) {
                articles.get(position).setCommentAmount(article.getCommentAmount() + 1);
            }else{
                articles.get(position).setReadTimes(article.getReadTimes() + 1);
            }
            articleAdapter.setData(articles);
            // Only the one changed row is redrawn, with the list index passed as the adapter
            // position.
            articleAdapter.notifyItemChanged(position);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onCreateView, so a recreated view
        // registers the receiver only once.
        unregisterRefreshReceiver();
    }
}
