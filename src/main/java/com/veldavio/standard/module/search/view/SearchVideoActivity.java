/*
 * Runs the video search screen, which switches between landing panels (hot keyword tags and recent
 * searches) and one paged result list. Typing fires as-you-type suggestion searches shown as a
 * single-column list, while the keyboard search key, a history row or a hot tag starts a full
 * search shown as a two-column grid; the suggestMode flag picks which, and keyword, page and
 * results are the state shared by the search triggers, the presenter callbacks and paging.
 * SearchPresenter does the loading and calls back showSearchResult and showHotSearchList. Setting
 * suggestMode before changing the text matters, since every text change passes through the
 * TextWatcher.
 */
package com.veldavio.standard.module.search.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.module.forum.model.entity.RecommendVideo;
import com.veldavio.standard.module.index.view.VideoDetailActivity;
import com.veldavio.standard.module.search.presenter.SearchPresenter;
import com.veldavio.standard.module.search.model.entity.HotSearch;
import com.veldavio.standard.module.search.view.iview.SearchVideoView;
import com.veldavio.standard.util.SearchHistoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频检索页面
 */

public class SearchVideoActivity extends BaseActivity implements OnLoadMoreListener, SearchVideoView {
    private EditText searchEditText;
    private RelativeLayout clearLayout, dataLayout;
    private LoadMoreFooterView loadMoreFooter;
    private IRecyclerView dataRecyclerView;
    private LinearLayout emptyLayout;
    private RelativeLayout hotSearchLayout, lastSearchLayout;
    private RecyclerView historyRecyclerView, suggestRecyclerView;
    private BaseRecyclerAdapter<String> historyAdapter;
    private BaseRecyclerAdapter<RecommendVideo> suggestAdapter, resultAdapter;
    private LinearLayout hotSearchContent;

    private TextView clearHistoryView;
    /**
     * Single backing list for whichever adapter is active: cleared and refilled on page 1,
     * appended to on later pages.
     */
    private List<RecommendVideo> results;
    /**
     * Current query; the TextWatcher overwrites it on every text change, including programmatic
     * setText calls, and both adapters read it to highlight matches.
     */
    private String keyword;
    /**
     * 1-based page of the current query: reset to 1 by every new search, raised by onLoadMore, and
     * read by showSearchResult to choose replace or append.
     */
    private int page;
    private List<String> historyList;
    private List<HotSearch> hotSearchList;
    private ImmersionBar statusBar;
    /**
     * True for suggestion searches while typing, false for full searches; touching the search box
     * sets it back to true.
     */
    private boolean suggestMode = true;
    /**
     * Screen width in pixels, set in initData; used as the row width for wrapping hot tags and to
     * size grid covers.
     */
    private int freeWidth = 0;

    @Override
    protected BasePresenter initPresenter() {
        return createPresenter();
    }

    /**
     * Presenter factory used by initPresenter; the search handlers cast presenter back to
     * SearchPresenter.
     */
    protected SearchPresenter createPresenter() {
        return new SearchPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_video);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        freeWidth = FoodStandardApplication.getInstance().getScreenWidth();
        Log.e("initData", "freeWidth"+freeWidth);

        // Reads the views and adapter set up in initView, so initView must have run before this.
        refreshHistory();
        //获取热搜关键词
        ((SearchPresenter)presenter).loadHotSearch();
    }

    private void refreshHistory(){
        //获取最近搜索关键词
        historyList = SearchHistoryManager.getHistory();

        // Shows the recent-search panel and arms the clear button only when stored history exists;
        // otherwise both are hidden.
        if(!CollectionUtils.isEmpty(historyList) && historyList.size()>0){
            lastSearchLayout.setVisibility(View.VISIBLE);
            clearHistoryView.setVisibility(View.VISIBLE);
            clearHistoryView.setOnClickListener(this);
            //列表逆序显示
            List<String> dataList = new ArrayList<>();
            // Copies the stored list in reverse so the last stored keyword is listed first: [a, b,
            // c] shows as c, b, a. historyList itself keeps stored order.
            for(int i=0;i<historyList.size();i++){
                dataList.add(historyList.get(historyList.size()-1-i));
            }
            historyAdapter.setData(dataList);
            historyAdapter.notifyDataSetChanged();
        }else{
            lastSearchLayout.setVisibility(View.GONE);
            clearHistoryView.setVisibility(View.GONE);
        }


    }

    @Override
    protected void initView() {
        //设置状态栏
        statusBar = ImmersionBar.with(SearchVideoActivity.this);
        statusBar.statusBarDarkFont(false)
                .statusBarColor(R.color.black)
                .fitsSystemWindows(true)
                .navigationBarColor(R.color.black)
                .init();

        searchEditText = (EditText) findViewById(R.id.etSearch);
        clearLayout = (RelativeLayout) findViewById(R.id.rlClear);

        dataLayout = (RelativeLayout) findViewById(R.id.rlData);
        dataRecyclerView = (IRecyclerView) findViewById(R.id.rvData);
        loadMoreFooter = (LoadMoreFooterView) dataRecyclerView.getLoadMoreFooterView();
        dataRecyclerView.setOnLoadMoreListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmptyTip);

        hotSearchLayout = (RelativeLayout) findViewById(R.id.rlHotSearch);
        lastSearchLayout = (RelativeLayout) findViewById(R.id.rlLastSearch);
        historyRecyclerView = (RecyclerView) findViewById(R.id.rvHistory);
        hotSearchContent = (LinearLayout) findViewById(R.id.llHotSearchContent);
        clearHistoryView = (TextView) findViewById(R.id.tvClearHistory);

        initAdapters();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                keyword = charSequence.toString();
                // A non-empty query hides the landing panels; an empty one, such as after the
                // clear button, only hides the clear button and leaves the results showing.
                if (!StringUtils.isEmpty(keyword)) {
                    clearLayout.setVisibility(View.VISIBLE);
                    hideLandingPanels();
                    //联想搜索
                    if(suggestMode){
                        // Only suggestion mode searches per keystroke; full-search callers clear
                        // suggestMode before setText so their own setText does not trigger an
                        // extra search here. Page 1 makes showSearchResult replace the list.
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                        page = 1;
                        ((SearchPresenter) presenter).search(keyword,page);
                    }


                } else {
                    clearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 点击软键盘搜索键，按关键词检索相关视频
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles only the keyboard's search action and consumes it by returning true;
                // other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    //开始搜索
                    keyword = searchEditText.getText().toString();
                    if (!StringUtils.isEmpty(keyword)) {
                        // Starts a fresh full search: the keyword goes into stored history, and
                        // leaving suggestion mode makes showSearchResult switch to the grid on
                        // page 1. Unlike doSearch, no loading indicator is shown.
                        page = 1;
                        // 按匹配程度搜索
                        SearchHistoryManager.addHistory(keyword);
                        suggestMode = false;
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                        ((SearchPresenter) presenter).search(keyword,page);
                    } else {
                        showToast("搜索条件不能为空");
                    }

                    return true;
                }
                return false;
            }
        });


        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing through setText runs the TextWatcher, which empties keyword and hides
                // this clear button.
                searchEditText.setText("");
            }
        });
    }

    private void initAdapters() {
        //最近搜索记录
        historyAdapter = new BaseRecyclerAdapter<String>(this, R.layout.rv_item_history_search, new ArrayList<String>()) {
            @Override
            protected void convert(CommonViewHolder holder, final String item, int position) {
                if (!StringUtils.isEmpty(item)) {
                    holder.setText(R.id.tvHistory, item);
                }
                // Deleting removes the keyword from storage and re-reads it through
                // refreshHistory, which hides the panel when the last entry goes.
                ImageView deleteView = (ImageView) holder.getView(R.id.ivDeleteHistory);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //删除历史关键字
                        SearchHistoryManager.removeHistory(item);
                        //刷新历史
                        refreshHistory();
                    }
                });
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //发起精准搜索(非联想)
                        if(!StringUtils.isEmpty(item)){
                            //全文检索
                            suggestMode = false;

                            // suggestMode is cleared before setText below so the TextWatcher
                            // doesn't start a suggestion search for the same text; doSearch then
                            // runs the full search. The clicked keyword is not added to history
                            // again.
                            hideLandingPanels();

                            keyword = item;
                            searchEditText.setText(item);
                            //定位到尾部
                            searchEditText.setSelection(item.length());
                            doSearch();
                        }
                    }
                });
            }
        };
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyRecyclerView.setAdapter(historyAdapter);

        suggestAdapter = new BaseRecyclerAdapter<RecommendVideo>(this, R.layout.rv_item_search_keyword, new ArrayList<RecommendVideo>()) {
            @Override
            protected void convert(CommonViewHolder holder,final RecommendVideo item, int position) {
                TextView keywordTextView = (TextView) holder.getView(R.id.tvKeyword);

                String name = item.getName();
                //高亮匹配的关键词
                if (!StringUtils.isEmpty(keyword) && !StringUtils.isEmpty(name)) {
                    // Highlights the first occurrence only. For name "Tomato egg soup" and keyword
                    // "egg": startIndex 7, endIndex 10, giving "Tomato ", "egg" and " soup". Each
                    // piece is HTML-escaped before the font tag wraps the match, so markup
                    // characters in a name show as text.
                    if(name.contains(keyword)){
                        int startIndex = name.indexOf(keyword);
                        int endIndex = startIndex + keyword.length();

                        String first = TextUtils.htmlEncode(name.substring(0,startIndex));
                        String last = TextUtils.htmlEncode(name.substring(endIndex,name.length()));
                        String key = TextUtils.htmlEncode(name.substring(startIndex,endIndex));
                        String html = first + "<font color=#FF7518>"+key+"</font>" + last;
                        keywordTextView.setText(Html.fromHtml(html));
                    }else{
                        keywordTextView.setText(name);
                    }
                }else{
                    keywordTextView.setText(name);
                }

                //视频详情
                holder.getItemView().setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        //跳转至视频详情
                        Intent intent = new Intent(SearchVideoActivity.this, VideoDetailActivity.class);
                        // Both adapters open the detail screen with the item's videoId under the
                        // key "videoId", the same key the scan screen uses.
                        intent.putExtra("videoId", item.getVideoId());
                        startActivity(intent);
                    }
                });
            }
        };

        // Both adapters are attached in turn in this method. showSearchResult sets the layout
        // manager and picks between them on the first page of every search, so whatever is
        // attached at the end of this method only stands until the first result.
        dataRecyclerView.setIAdapter(suggestAdapter);


        resultAdapter = new BaseRecyclerAdapter<RecommendVideo>(this, R.layout.rv_item_search_result, new ArrayList<RecommendVideo>()) {
            @Override
            protected void convert(CommonViewHolder holder,final RecommendVideo item, int position) {
                ImageCacheView coverImageView = (ImageCacheView) holder.getView(R.id.ivVideo);
                LinearLayout llResult = (LinearLayout) holder.getView(R.id.llResult);

                // Two square covers per grid row: half of the screen width minus 20 dp. At 1080 px
                // wide and density 3, (1080 - 60) / 2 = 510 px.
                int width = (freeWidth - DensityUtils.dp2px(SearchVideoActivity.this,20))/2;
                coverImageView.getLayoutParams().width = width;
                coverImageView.getLayoutParams().height = width;
                coverImageView.setImageSrc(item.getCoverPicture());
                holder.setText(R.id.tvReadNum,item.getReadNum()+"");

                TextView nameTextView = (TextView) holder.getView(R.id.tvVideoName);

                String name = item.getName();
                //高亮匹配的关键词
                if (!StringUtils.isEmpty(keyword) && !StringUtils.isEmpty(name)) {
                    // Same first-match highlighting as the suggestion rows.
                    if(name.contains(keyword)){
                        int startIndex = name.indexOf(keyword);
                        int endIndex = startIndex + keyword.length();

                        String first = TextUtils.htmlEncode(name.substring(0,startIndex));
                        String last = TextUtils.htmlEncode(name.substring(endIndex,name.length()));
                        String key = TextUtils.htmlEncode(name.substring(startIndex,endIndex));
                        String html = first + "<font color=#FF7518>"+key+"</font>" + last;
                        nameTextView.setText(Html.fromHtml(html));
                    }else{
                        nameTextView.setText(name);
                    }
                }else{
                    nameTextView.setText(name);
                }


                //视频详情
                holder.getItemView().setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        //跳转至视频详情
                        Intent intent = new Intent(SearchVideoActivity.this, VideoDetailActivity.class);
                        intent.putExtra("videoId", item.getVideoId());
                        startActivity(intent);
                    }
                });
            }
        };

        dataRecyclerView.setIAdapter(resultAdapter);
    }

    /**
     * Hides both landing panels and the clear-history button; the results area is left as it is.
     */
    private void hideLandingPanels() {
        hotSearchLayout.setVisibility(View.GONE);
        lastSearchLayout.setVisibility(View.GONE);
        clearHistoryView.setVisibility(View.GONE);
    }

    /**
     * Returns to the landing state: results hidden, history re-read, hot panel shown with the tags
     * from the last fill.
     */
    private void showHotSearch(){
        dataLayout.setVisibility(View.GONE);

        refreshHistory();
        hotSearchLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Lays hot tags out greedily into rows no wider than freeWidth and returns the rows. A tag
     * takes its measured text width plus 30 dp; every tag after the first in a row adds a 15 dp
     * left margin. At density 3 (90 px padding, 45 px gap), texts of 300, 400 and 200 px give 390,
     * then 390 + 45 + 490 = 925, then 925 + 45 + 290 = 1260 > 1080 on a 1080 px screen, so the
     * third tag opens row two. maxLines caps the number of rows.
     */
    private List<List<TextView>> fillHotSearchTags(List<HotSearch> tags, LinearLayout container, int maxLines) {
        // 先将容器内的allViews清空
        container.removeAllViews();
        // 每个TextView之间间隔15dp
        int paddingHorizontal = DensityUtils.dp2px(this, 30);
        int interval = DensityUtils.dp2px(this, 15);
        List<TextView> linearList = new ArrayList<>();
        int viewWidth = 0, viewHorizontal = 0;
        List<List<TextView>> massTextView = new ArrayList<>();
        for (HotSearch hotSearch : tags) {
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(15);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(1);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setBackgroundResource(R.drawable.bg_searck_key);
            textView.setText(hotSearch.getName());
            TextPaint paint = textView.getPaint();
            //点击后按该关键词搜索
           textView.setId(R.id.tvSearchKey);
           textView.setOnClickListener(this);
            textView.setTag(hotSearch.getName());
            // 计算每个TextView所占的宽度；横向padding是30dp ；
            viewHorizontal = (int) paint.measureText(hotSearch.getName()) + paddingHorizontal;
            // viewWidth is 0 only for the very first tag; later rows are opened by the last
            // branch, which seeds viewWidth with the tag's own width. A tag wider than freeWidth
            // still gets its own row.
            if (viewWidth == 0) {
                // 如果该TextView排到一行的第一个，则先判断其是否超出指定行数
                if (massTextView.size() == maxLines) {
                    // 超过指定行，则停止添加
                    break;
                }
                // 否则，新建链表
                linearList = new ArrayList<>();
                massTextView.add(linearList);
                // 加上本身的宽度
                viewWidth += viewHorizontal;
            } else if (viewWidth + viewHorizontal + interval <= freeWidth) {
                // 如果加上该宽度未超过一行的最大宽度，则加入到该列表内
                layoutParams.setMargins(interval, 0, 0, 0);
                // The margin was set on the params object already attached to the TextView, so it
                // takes effect when the row adds the view.
                viewWidth += interval + viewHorizontal;
            } else {
                // 如果加上该宽度超过了一行的最大宽度，此时仍然需要判断是否超过指定行数
                if (massTextView.size() == maxLines) {
                    // 超过指定行，则停止添加
                    break;
                }
                viewWidth = viewHorizontal;
                linearList = new ArrayList<>();
                massTextView.add(linearList);
            }
            // 添加到链表
            linearList.add(textView);
        }
        // 动态添加LinearLayout对象
        for (int index = 0, size = massTextView.size(); index < size; index++) {
            // Each row becomes a horizontal LinearLayout (the default orientation); rows after the
            // first get a 15 dp top margin.
            LinearLayout linear = new LinearLayout(this);
            linear.setId(R.id.lyChooseChildItem);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linear.setLayoutParams(linearParams);
            if (index > 0){
                // 竖向不同行的间隔也是15dp
                linearParams.setMargins(0, interval, 0, 0);
            }
            // 添加TextView对象
            for (TextView txtTemp : massTextView.get(index)) {
                linear.addView(txtTemp);
            }
            container.addView(linear);
        }
        return massTextView;
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }


    @Override
    protected void initListener() {
        findViewById(R.id.ivSearchBack).setOnClickListener(this);
        // Any touch on the box switches back to suggestion mode and hides the landing panels;
        // returning false lets the EditText still handle the touch for focus and cursor.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                suggestMode = true;
                hideLandingPanels();
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSearchBack:
                //收起键盘
                if(hotSearchLayout.getVisibility()!=View.VISIBLE && lastSearchLayout.getVisibility()!=View.VISIBLE && (!CollectionUtils.isEmpty(hotSearchList) || !CollectionUtils.isEmpty(historyList)) ){
                    searchEditText.setText("");
                    hideKeyboard(searchEditText);
                    showHotSearch();
                }else{
                    hideKeyboard(searchEditText);
                    finish();
                }

                break;
            case R.id.tvSearchKey:
                //搜索热词
                String keyTag =  (String)view.getTag();
                if(!StringUtils.isEmpty(keyTag)){
                    // suggestMode goes false before setText so the TextWatcher skips its
                    // suggestion search; unlike the keyboard path, the keyword is saved to history
                    // after the search starts.
                    suggestMode = false;
                    searchEditText.setText(keyTag);
                    searchEditText.setSelection(keyTag.length());
                    keyword = keyTag;
                    doSearch();
                    SearchHistoryManager.addHistory(keyTag);
                }
                break;
            case R.id.tvClearHistory:
                //清空最近搜索记录
                if(historyList!=null){
                    historyList.clear();
                    historyList = null;
                }

                SearchHistoryManager.clearHistory();
                clearHistoryView.setVisibility(View.GONE);
                lastSearchLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void doSearch(){
        // Shared entry for full searches from history rows and hot tags: hides the footer, shows a
        // loading indicator that showSearchResult hides, and restarts at page 1.
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        showLoading("");
        page = 1;
        ((SearchPresenter) presenter).search(keyword,page);
    }

    @Override
    public void showSearchResult(List<RecommendVideo> list) {
        // Reads the page field as it stands when the callback arrives. Page 1 replaces the list or
        // shows the empty tip if nothing came back; a later page appends, or on an empty reply
        // marks the end of the list when the active adapter already holds rows.
        hideLoading();
        dataLayout.setVisibility(View.VISIBLE);
        dataRecyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        if (page==1) {
            dataRecyclerView.setRefreshing(false);
            if (CollectionUtils.isEmpty(list)) {
                dataRecyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                return;
            }

        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);

            if (CollectionUtils.isEmpty(list)) {
                if(suggestMode) {
                    if(!CollectionUtils.isEmpty(suggestAdapter.getData())) {
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                    }
                }else {
                    if(!CollectionUtils.isEmpty(resultAdapter.getData())) {
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                    }
                }

                return;
            }

        }

        // Created on first use and reused for every later search.
        if (results == null) {
            results = new ArrayList<>();
        }

        if (page==1) {
            results.clear();
            results.addAll(list);
        } else {
            results.addAll(list);
        }


        // Layout manager and adapter are set on the first page of a search: suggestions in a
        // single column, full results in a two-column grid. Later pages keep them and the place.
        if(suggestMode) {
            if (page==1) {
                dataRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                dataRecyclerView.setIAdapter(suggestAdapter);
            }
            suggestAdapter.setData(results);
            suggestAdapter.notifyDataSetChanged();
        }else{
            if (page==1) {
                dataRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
                dataRecyclerView.setIAdapter(resultAdapter);
            }
            resultAdapter.setData(results);
            resultAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void showSuggest(List<String> list) {




    }

    @Override
    public void showHotSearchList(List<HotSearch> list) {
        hideLoading();
        // An empty list leaves the panels as they were, and hotSearchList keeps its previous
        // value.
        if(!CollectionUtils.isEmpty(list)){
            hotSearchList = list;
            dataLayout.setVisibility(View.GONE);
            // Tags are then laid out with Integer.MAX_VALUE as maxLines, so there is no row limit.
            hotSearchLayout.setVisibility(View.VISIBLE);

            //填充热点关键词
            fillHotSearchTags(list,hotSearchContent,Integer.MAX_VALUE);
        }

    }

    @Override
    public void onLoadMore() {
        // Fetches the next page only when the footer allows loading, the active adapter has items,
        // and the first fully visible item sits at position 15 or later for suggestions, or 3 or
        // later for the grid; otherwise the footer is hidden. The cast also holds in grid mode
        // because GridLayoutManager extends LinearLayoutManager.
        if(suggestMode){
            //联想搜索分页
            if (loadMoreFooter.canLoadMore() && suggestAdapter.getItemCount() > 0) {
                int firstPosition = ((LinearLayoutManager) dataRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (firstPosition >= 15) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                    page++;
                    ((SearchPresenter) presenter).search(keyword,page);
                } else {
                    loadMoreFooter.setVisibility(View.GONE);
                }
            }
        }else{
            //精准查询分页
            if (loadMoreFooter.canLoadMore() && resultAdapter.getItemCount() > 0) {
                int firstPosition = ((LinearLayoutManager) dataRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (firstPosition >= 3) {
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                    page++;
                    ((SearchPresenter) presenter).search(keyword,page);
                } else {
                    loadMoreFooter.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Unlike the back icon, the hardware back key goes to the landing state whenever the hot
        // panel is hidden, even with no hot keywords or history; only with the hot panel showing
        // does it close the screen.
        if(hotSearchLayout.getVisibility()==View.GONE){
            searchEditText.setText("");
            hideKeyboard(searchEditText);
            showHotSearch();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the status-bar helper created in initView.
        super.onDestroy();
        if(statusBar!=null){
            statusBar.destroy();
        }

    }
}
