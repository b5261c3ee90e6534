/*
 * Runs the video search screen: before a search it shows saved history and hot keywords as wrapped
 * rows of tappable tags, and after a search it lists paged results with cover, play count, collect
 * and share actions. A search starts from the keyboard search key or a tag tap; either sets
 * keyword, resets page to 1 and asks the presenter, which answers through showVideos, while
 * reaching the list end asks for page + 1. Share and collect taps store the tapped item in
 * currentVideo, which shareTo and showActionResult read later. A local broadcast updates one row's
 * play count or collect state, or reloads page 1 after a login change.
 */
package com.veldavio.standard.module.index.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.util.StringUtil;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.R;
import com.veldavio.standard.base.activity.BaseActivity;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.index.model.RankModel;
import com.veldavio.standard.module.index.model.entity.Video;
import com.veldavio.standard.module.index.presenter.SearchPresenter;
import com.veldavio.standard.module.index.view.video.VideoTagView;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.util.SearchHistory;
import com.veldavio.standard.util.ShareHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频搜索界面
 */
public class VideoSearchActivity extends BaseActivity implements OnLoadMoreListener, VideoTagView {
    /**
     * Intent extra key for the starting keyword; onCreate only stores the value, and it is used by
     * later reloads such as updateLoginState and by load-more requests.
     */
    public static final String KEYWORD = "keyword";
    private static final int FIRST_PAGE = 1;
    private EditText searchInput;

    private LinearLayout searchLayout;
    private RelativeLayout dataLayout;
    private RelativeLayout lastSearchLayout;             //上次搜索布局
    private TextView clearHistoryView;              //清除所有按钮
    private LinearLayout lastSearchContent;
    private RelativeLayout hotSearchLayout;
    private LinearLayout hotSearchContent;

    private IRecyclerView recyclerView;
    private LoadMoreFooterView footerView;          //footerView: 没有更多了，正在加载等
    private SimpleAdapter<Video> videoAdapter;
    private List<Video> videos;
    /**
     * Current 1-based result page: searchVideos and the login reloads set it to 1, onLoadMore
     * increments it, and showVideos compares it with FIRST_PAGE to choose between replacing and
     * appending.
     */
    private int page;
    /**
     * One decimal place, used for play counts above 1000 shown in thousands, e.g. 1500 becomes
     * "1.5".
     */
    private DecimalFormat playTimesFormat = new DecimalFormat("0.0");
    private View emptyView;
    private boolean endReached = false;
    private String keyword;
    /**
     * Width limit in pixels for one row of keyword tags in fillKeywordTags; onCreate sets it to
     * the screen width.
     */
    private int flowMaxWidth = 0;               //可换行流式布局最大宽度
    private Dialog shareDialog;             //分享dialog
    /**
     * Item of the last share or collect tap; shareTo and showActionResult read it after the
     * asynchronous step finishes.
     */
    private Video currentVideo;
    private UserProfile userProfile;
    /**
     * Set on the first keyboard search; from then on showTags ignores hot keywords that arrive
     * late, so they cannot cover the results.
     */
    private boolean isSearching = false;
    private int screenWidth;
    /**
     * Stays 0 when no cached profile exists, and that value is then sent with search and collect
     * requests.
     */
    private int accountId;        //登录的用户id

    @Override
    protected BasePresenter createPresenter() {
        return createSearchPresenter();
    }

    /**
     * Layout is set before anything else so the views can be looked up; searchInput must already
     * be bound by initView when initSearchInput runs, or the listener call throws
     * NullPointerException.
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setStatusBarEnabled(false);
        setContentView(R.layout.activity_search_video);
        registerRefreshReceiver();
        setStatusBarColor(R.color.white);
        screenWidth = FoodStandardApplication.screenWidth;
        initSearchInput();
        keyword = getIntent().getStringExtra(KEYWORD);
        flowMaxWidth = FoodStandardApplication.screenWidth;
        loadSearchHistory();
        initVideoAdapter();
    }

    /**
     * Protected factory, so a subclass can supply a different presenter; createPresenter delegates
     * to it.
     */
    protected SearchPresenter createSearchPresenter() {
        return new SearchPresenter(this);
    }

    /**
     * Reads the cached login profile, then requests the first page of hot labels, whose result
     * comes back through showTags.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        userProfile = DataCache.getInstance().get("userProfile", UserProfile.class);
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        ((SearchPresenter) presenter).loadLabels(FIRST_PAGE);
    }

    /**
     * Only the IME search action is handled; for it the listener returns true, which consumes the
     * event, and any other action falls through with false.
     */
    private void initSearchInput() {
        initCancelButton();
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)
                            textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                    }
                    // getText().toString() never returns null, so in practice only an empty string
                    // leads to the toast.
                    keyword = searchInput.getText().toString();
                    if (keyword != null && !keyword.isEmpty()) {
                        isSearching = true;
                        SearchHistory.addSearchHistory(keyword);
                        searchVideos();
                    } else {
                        showShortToast("搜索条件不能为空");
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * Starts a fresh search: the paging state is reset and the shown list cleared before the
     * request, so showVideos sees page 1 and replaces rather than appends.
     */
    private void searchVideos() {
        showLoadingWithMessage("");
        endReached = false;
        page = 1;
        videoAdapter.getDatas().clear();
        videoAdapter.notifyDataSetChanged();
        ((SearchPresenter) presenter).searchVideos(page, accountId, keyword);
    }

    /**
     * Hides the soft keyboard before closing the screen so it does not stay open over the previous
     * screen.
     */
    private void initCancelButton() {
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        initShareDialog();
        // Must run before initSearchInput uses this field in onCreate.
        searchInput = (EditText) findViewById(R.id.mallTitleSearch);


        dataLayout = (RelativeLayout) findViewById(R.id.rlData);
        lastSearchLayout = (RelativeLayout) findViewById(R.id.rlLastSearch);
        clearHistoryView = (TextView) findViewById(R.id.tvClearSearch);
        lastSearchContent = (LinearLayout) findViewById(R.id.llLastSearchContent);
        hotSearchLayout = (RelativeLayout) findViewById(R.id.rlHotSearch);
        hotSearchContent = (LinearLayout) findViewById(R.id.llHotSearchContent);

        emptyView = findViewById(R.id.lyNoCommodity);
        recyclerView = (IRecyclerView) findViewById(R.id.recycleView);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pauses image loads while the list is settling and resumes them in every other
                // scroll state. Exceptions are only printed, so scrolling is never interrupted.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        Glide.with(VideoSearchActivity.this).pauseRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Glide.with(VideoSearchActivity.this).resumeRequests();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Kept so showVideos and onLoadMore can switch the footer between loading, end and hidden.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        // Focus is requested so the search box is active as soon as the screen opens.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.requestFocusFromTouch();
    }

    /**
     * Builds the share dialog once and reuses it; taps on its three platform icons go to this
     * activity's onClick, which calls shareTo with the matching platform.
     */
    private void initShareDialog() {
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

    /**
     * Clear-history taps are handled by the tvClearSearch case in onClick.
     */
    @Override
    protected void initListener() {
        clearHistoryView.setOnClickListener(VideoSearchActivity.this);
    }

    //设置展示列表的列表适配器
    private void initVideoAdapter() {
        // Starts with an empty list; showVideos later hands over its own list through setDatas.
        videoAdapter = new SimpleAdapter<Video>(this, R.layout.rv_item_search_video, new ArrayList<Video>()) {
            @Override
            protected void convert(RecyclerViewHolder holder, final Video video, final int position) {
                final ImageView videoCover = (ImageView) holder.getView(R.id.ivVideo);
                final ImageView videoStart = (ImageView) holder.getView(R.id.ivVideoStart);
                View rl = holder.getView(R.id.rlVideo);
                ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
                // Forces a 16:9 cover area across the screen width, e.g. a 1080 px screen gives
                // 1080 * 9 / 16 = 607 px after integer division.
                layoutParams.height = FoodStandardApplication.screenWidth * 9 / 16;
                // A fixed size suffix is appended to the cover URL, and the placeholder stays
                // visible until the image loads.
                Glide.with(VideoSearchActivity.this)
                        .load(video.getCoverPicture() + "@800w_400h")
                        .placeholder(R.drawable.home_default_pic)
                        .into(videoCover);
                holder.setText(R.id.tvVideoName, video.getName());
                holder.setText(R.id.tvCategory, video.getCategoryName());
                TextView playTimesView = (TextView) holder.getView(R.id.tvPlayTimes);
                // Counts above 1000 are shown in thousands, e.g. 12345 becomes "12.3"; exactly
                // 1000 is not above the limit and shows as "1000".
                if (video.getPlayTimes() > 1000) {
                    playTimesView.setText(playTimesFormat.format(video.getPlayTimes() / 1000.0) + "");
                } else {
                    playTimesView.setText(video.getPlayTimes() + "");
                }
                TextView collectView = (TextView) holder.getView(R.id.tvCollect);
                // setCompoundDrawables draws using the drawable's own bounds, so bounds are set to
                // its natural size first, or the icon would not appear.
                if (video.isCollectStatus()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.search_btn_collect_pre);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    collectView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.search_btn_collect);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    collectView.setCompoundDrawables(drawable, null, null, null);
                }
                // The Video travels on the view tag so onClick can tell which row's collect or
                // share button was tapped.
                collectView.setTag(video);
                collectView.setOnClickListener(VideoSearchActivity.this);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityOptionsCompat optionsCompat;
                        // Pairs the cover and play icon with the shared element names "video" and
                        // "videoStart" for the transition into the detail screen.
                        optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                VideoSearchActivity.this,
                                Pair.create(videoCover, "video"),
                                Pair.create(videoStart, "videoStart"));

                        Intent intent = new Intent(VideoSearchActivity.this, VideoDetailActivity.class);
                        intent.putExtra(VideoDetailActivity.FROM_WHICH_KEY, 8);
                        intent.putExtra("position", position - 2);
                        intent.putExtra("videoId", video.getVideoId());
                        //设置了转场动画之后必须使用startActivity(Intent, Bundle)方法开启Activity
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(intent, optionsCompat.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    }
                });
                TextView shareView = (TextView) holder.getView(R.id.tvShare);
                shareView.setOnClickListener(VideoSearchActivity.this);
                shareView.setTag(video);
            }
        };
        recyclerView.setIAdapter(videoAdapter);
    }

    /**
     * Registered in onCreate and removed in onDestroy; the receiver listens only to this app's
     * local broadcasts.
     */
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_SEARCH_VIDEO_STATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * A login change reloads page 1 with the new account id; any other broadcast treats "position"
     * as a direct index into videos, without offset, and updates that single row.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position", 0);
            boolean status = intent.getBooleanExtra("status", false);
            boolean isRefreshPlayNum = intent.getBooleanExtra("isRefreshPlayNum", false);
            boolean isUpdateLoginState = intent.getBooleanExtra("isUpdateLoginState", false);
            if (isUpdateLoginState) {
                userProfile = DataCache.getInstance().get("userProfile", UserProfile.class);
                if (userProfile != null) {
                    accountId = userProfile.getAccountId();
                }
                page = 1;
                ((SearchPresenter) presenter).searchVideos(page, accountId, keyword);
            } else {
                Video video = videos.get(position);
                if (isRefreshPlayNum) {
                    // A play-count refresh adds exactly one to the stored count; otherwise the
                    // collect state is set to the broadcast's status.
                    videos.get(position).setPlayTimes(video.getPlayTimes() + 1);
                } else {
                    videos.get(position).setCollectStatus(status);
                }
                videoAdapter.setDatas(videos);
                videoAdapter.notifyItemChanged(position);
            }
        }
    };

    /**
     * Page 1 ends the refresh and replaces the list. A later page hides the footer, and an empty
     * reply marks the end (only if rows are already shown) and returns without changing the list.
     * For example, page 3 returning nothing while 20 rows are shown leaves those rows and shows
     * THE_END.
     */
    @Override
    public void showVideos(List<Video> videoList) {
        hideLoading();
        lastSearchLayout.setVisibility(View.GONE);
        hotSearchLayout.setVisibility(View.GONE);
        dataLayout.setVisibility(View.VISIBLE);
        if (page == FIRST_PAGE) {
            recyclerView.setRefreshing(false);
        } else {
            footerView.setStatus(LoadMoreFooterView.Status.GONE);
            if (CollectionUtils.isEmpty(videoList)) {
                if (!CollectionUtils.isEmpty(videoAdapter.getDatas())) {
                    footerView.setStatus(LoadMoreFooterView.Status.THE_END);
                }
                return;
            }
        }

        // Created on the first call; the same list is then kept and passed to the adapter on every
        // update.
        if (videos == null) {
            videos = new ArrayList<>();
        }
        if (page == FIRST_PAGE) {
            videos.clear();
            if (!CollectionUtils.isEmpty(videoList)) {
                videos.addAll(videoList);
            }
        } else {
            videos.addAll(videoList);
        }
        // An empty first page shows the no-result view in place of the list.
        if (CollectionUtils.isEmpty(videos) || videos.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        videoAdapter.setDatas(videos);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Hot keywords fill at most 3 rows, and only while no keyboard search has started and the list
     * is not empty.
     */
    @Override
    public void showTags(List<String> labels) {
        Log.e("MallSearchActivity", "Query key list:" + JsonUtil.toJson(labels));
        if (!isSearching && !CollectionUtils.isEmpty(labels)) {
            dataLayout.setVisibility(View.GONE);
            hotSearchLayout.setVisibility(View.VISIBLE);
            fillKeywordTags(labels, hotSearchContent, 3);
        }
    }

    /**
     * On success the item's collect state is flipped and its collect count moved by one in the
     * direction of the change: a collected item loses one, an uncollected one gains one.
     * currentVideo must equal an element of videos, since its index is found with indexOf.
     */
    @Override
    public void showActionResult(boolean success, String msg) {
        if (!success) {
            showShortToast(msg);
        } else {
            int position = videos.indexOf(currentVideo);
            if (currentVideo.isCollectStatus()) {
                showShortToast("成功取消收藏");
                videos.get(position).setCollectNum(currentVideo.getCollectNum() - 1);
            } else {
                showShortToast("成功收藏");
                videos.get(position).setCollectNum(currentVideo.getCollectNum() + 1);
            }
            videos.get(position).setCollectStatus(!currentVideo.isCollectStatus());
            videoAdapter.setDatas(videos);
            videoAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Shows at most 2 rows of history tags in reversed stored order; with no history the section
     * is hidden and the result area keeps its state.
     */
    private void loadSearchHistory() {
        List<String> lastSearchs = SearchHistory.getSearchHistory();
        if (CollectionUtils.isEmpty(lastSearchs)) {
            lastSearchLayout.setVisibility(View.GONE);
        } else {
            dataLayout.setVisibility(View.GONE);
            lastSearchLayout.setVisibility(View.VISIBLE);
            Collections.reverse(lastSearchs);
            fillKeywordTags(lastSearchs, lastSearchContent, 2);
        }
    }

    /**
     * Lays keywords out greedily into rows. Each tag needs its text width plus 30 dp, and tags
     * after the first in a row add a 10 dp gap. Once lineNum rows are full the remaining keywords
     * are dropped. Returns the rows that were built.
     */
    private List<List<TextView>> fillKeywordTags(List<String> keywords, LinearLayout parentLayout, int lineNum) {
        parentLayout.removeAllViews();
        int padding = DensityUtils.dip2px(this, 30f);
        int margin = DensityUtils.dip2px(this, 10f);
        List<List<TextView>> lines = new ArrayList<>();
        List<TextView> line = null;
        int lineWidth = 0;
        for (String keyword : keywords) {
            TextView keywordView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            keywordView.setLayoutParams(params);
            keywordView.setTextSize(15f);
            keywordView.setEllipsize(TextUtils.TruncateAt.END);
            keywordView.setMaxLines(1);
            keywordView.setTextColor(getResources().getColor(R.color.z6));
            keywordView.setBackgroundResource(R.drawable.bg_searck_key);
            keywordView.setText(keyword);
            TextPaint tp = keywordView.getPaint();
            keywordView.setId(R.id.tvSearchKey);
            keywordView.setOnClickListener(VideoSearchActivity.this);
            keywordView.setTag(keyword);
            // Example at density 3 (padding 90 px, margin 30 px) and a 1080 px limit, with tags of
            // 300 px: the row grows to 300, 630, then 960, and a fourth tag would reach 1290, so
            // it starts a new row.
            int needWidth = (int) tp.measureText(keyword) + padding;
            // lineWidth is zero only before the first tag, so this branch creates only the first
            // row; later rows are created in the wrap branch below.
            if (lineWidth == 0) {
                if (lines.size() != lineNum) {
                    line = new ArrayList<>();
                    lines.add(line);
                    lineWidth += needWidth;
                } else {
                    break;
                }
            } else {
                if (lineWidth + needWidth + margin <= flowMaxWidth) {
                    params.setMargins(margin, 0, 0, 0);
                    lineWidth = lineWidth + margin + needWidth;
                } else {
                    if (lines.size() != lineNum) {
                        line = new ArrayList<>();
                        lines.add(line);
                        // A new row starts at the tag's own width with no left margin; a tag wider
                        // than the limit still gets a row of its own.
                        lineWidth = needWidth;
                    } else {
                        break;
                    }
                }
            }
            line.add(keywordView);
        }
        //添加行布局
        int lSize = lines.size();
        // Each row is a horizontal LinearLayout; rows after the first get a 10 dp top margin.
        for (int i = 0; i < lSize; i++) {
            LinearLayout chooseChildLayout = new LinearLayout(this);
            chooseChildLayout.setId(R.id.lyChooseChildItem);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            chooseChildLayout.setLayoutParams(params);
            if (i > 0) {
                params.setMargins(0, margin, 0, 0);
            }
            List<TextView> textViews = lines.get(i);
            for (TextView textView : textViews) {
                chooseChildLayout.addView(textView);
            }
            parentLayout.addView(chooseChildLayout);
        }
        return lines;
    }

    /**
     * Dispatches by view id. Every keyword tag shares the id tvSearchKey and carries its text in
     * the tag, while share and collect buttons carry their Video.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSearchKey:
                String mKeyword = (String) view.getTag();
                if (!StringUtil.isEmpty(mKeyword)) {
                    // The selection places the cursor after the tapped keyword, which is then
                    // searched and recorded in history.
                    searchInput.setText(mKeyword);
                    searchInput.setSelection(mKeyword.length());
                    keyword = mKeyword;
                    searchVideos();
                    SearchHistory.addSearchHistory(mKeyword);
                }
                break;
            case R.id.tvClearSearch:
                // Only the history section is hidden; hot keywords and results are unchanged.
                SearchHistory.clearSearchHistory();
                lastSearchLayout.setVisibility(View.GONE);
                break;
            case R.id.tvShare:
                currentVideo = (Video) view.getTag();
                shareDialog.show();
                break;
            case R.id.ivWeixin:
                shareTo(ShareHelper.platformWeixin);
                break;
            case R.id.ivCircle:
                shareTo(ShareHelper.platformCircle);
                break;
            case R.id.ivQQ:
                shareTo(ShareHelper.platformQq);
                break;
            case R.id.tvCollect:
                // Collecting needs a login: without a cached profile a login dialog is shown and
                // no request is sent.
                if (userProfile == null) {
                    showLoginDialog();
                    return;
                }
                currentVideo = (Video) view.getTag();
                ((SearchPresenter) presenter).collectVideo(currentVideo.getVideoId(), accountId, !currentVideo.isCollectStatus());
                break;
            default:
                break;
        }
    }

    /**
     * Shares a web page for currentVideo to the given platform. Only success closes the dialog and
     * reports the share count, while error and cancel only show a toast and leave the dialog open.
     */
    private void shareTo(String platform) {
        String title = "分享视频";
        String desc = currentVideo.getName();
        String targetUrl = "http://news.sina.com.cn/";
        ShareHelper.getInstance().shareWebResId(this, title, desc, targetUrl, R.drawable.home_logo, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                shareDialog.dismiss();
                showShortToast("分享成功");
                new RankModel().countShares(currentVideo.getVideoId());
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
     * Loads the next page only when the footer allows it and rows exist; the pre-increment means
     * page already holds the new value when showVideos checks it.
     */
    @Override
    public void onLoadMore() {
        if (footerView.canLoadMore() && videoAdapter.getItemCount() > 0) {
            // While the list is settling the footer is hidden and no further page is requested.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setStatus(LoadMoreFooterView.Status.LOADING);
                ((SearchPresenter) presenter).searchVideos(++page, accountId, keyword);
            }
        }
    }

    /**
     * 重新读取登录用户并刷新第一页搜索结果
     */
    @Override
    public void updateLoginState() {
        // Same steps as the receiver's login branch: re-read the profile, keep the old account id
        // if none is cached, and reload page 1 so showVideos replaces the list.
        userProfile = DataCache.getInstance().get("userProfile", UserProfile.class);
        if (userProfile != null) {
            accountId = userProfile.getAccountId();
        }
        page = 1;
        ((SearchPresenter) presenter).searchVideos(page, accountId, keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives the result of the screen it opened, so it can call the
        // UMShareListener passed in shareTo.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed here so broadcasts stop reaching this finished screen.
        unregisterRefreshReceiver();
        UMShareAPI.get(this).release();
    }
}
