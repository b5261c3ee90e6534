/*
 * Runs a two-stage forum post search: the screen first shows hot-search tags (laid out into
 * wrapped rows) and the saved search history, and typing sends a search whose results appear as a
 * one-line-per-post suggestion list. Pressing the keyboard search action, or tapping a tag or
 * history entry, clears suggestMode so the same presenter call renders as a two-column grid of
 * results instead. The presenter answers through showSearchPosts and showHotSearches. Those
 * callbacks read the shared keyword, page and suggestMode fields to decide whether to replace or
 * append the accumulated posts, and which adapter and layout manager to install.
 */
package com.veldavio.standard.module.forum.view;

import android.content.Context;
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
import com.veldavio.standard.module.forum.presenter.ForumPostPresenter;
import com.veldavio.standard.module.forum.model.entity.ForumPost;
import com.veldavio.standard.module.forum.view.contract.ForumPostView;
import com.veldavio.standard.module.index.view.PostDetailActivity;
import com.veldavio.standard.module.search.model.entity.HotSearch;
import com.veldavio.standard.util.SearchHistoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 帖子搜索
 */
public class SearchPostActivity extends BaseActivity implements OnLoadMoreListener, ForumPostView {

    private RelativeLayout clearLayout;
    private EditText searchInput;
    private RelativeLayout hotSearchLayout;

    private TextView clearHistoryView;
    private RelativeLayout lastSearchLayout;

    private RelativeLayout dataLayout;
    private IRecyclerView resultRecycler;
    private LoadMoreFooterView loadMoreFooter;
    private RecyclerView historyRecycler;

    private LinearLayout emptyLayout;

    /**
     * Accumulated results across pages; both adapters are handed this same list, so it holds
     * whichever mode's data was last loaded.
     */
    private List<ForumPost> posts;
    /**
     * Kept only so the tvSearch click can tell whether there is a hot-search page worth returning
     * to.
     */
    private List<HotSearch> hotSearches;
    private List<String> historyKeywords;

    private BaseRecyclerAdapter<ForumPost> keywordAdapter;
    private BaseRecyclerAdapter<ForumPost> resultGridAdapter;
    private BaseRecyclerAdapter<String> historyAdapter;

    private String keyword;
    /**
     * One-based page of the current query: reset to 1 for each new search and pre-incremented in
     * onLoadMore, then read by showSearchPosts to choose between replacing and appending.
     */
    private int page;

    /**
     * Screen width in pixels, set in initData; it drives both the grid cell size and the tag row
     * wrapping, so it stays 0 until initData runs.
     */
    private int freeWidth = 0;
    private LinearLayout hotSearchContent;

    //True：搜索输入提示  False：搜索结果
    private boolean suggestMode = true;

    private ImmersionBar immersionBar;

    @Override
    protected BasePresenter createPresenter() {
        // Must return a ForumPostPresenter, since every call site casts presenter to that type.
        return createForumPostPresenter();
    }

    protected ForumPostPresenter createForumPostPresenter() {
        return new ForumPostPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Read once here; later rotation or resizing does not update it.
        freeWidth = FoodStandardApplication.getInstance().getScreenWidth();
        Log.e("initData", "freeWidth"+ freeWidth);
        refreshHistory();

        ((ForumPostPresenter) presenter).getHotSearch();
    }

    /**
     * Loads the stored history and shows it newest-last-stored first; it needs historyAdapter and
     * the history views, which are created in initView. With a null or empty history only the
     * layouts are hidden and the adapter keeps its previous rows.
     */
    private void refreshHistory() {
        historyKeywords = SearchHistoryManager.getHistory();
        if (CollectionUtils.isEmpty(historyKeywords) || historyKeywords.size() <= 0) {
            lastSearchLayout.setVisibility(View.GONE);
            clearHistoryView.setVisibility(View.GONE);
        } else {
            lastSearchLayout.setVisibility(View.VISIBLE);
            clearHistoryView.setVisibility(View.VISIBLE);
            // Routes the clear button to the tvClearHistory case in onClick.
            clearHistoryView.setOnClickListener(this);
            List<String> keywords = new ArrayList<>();
            for (int index = 0; index < historyKeywords.size(); index++) {
                // Copies in reverse order, e.g. stored [a, b, c] becomes displayed [c, b, a].
                keywords.add(historyKeywords.get(historyKeywords.size() - 1 - index));
            }

            historyAdapter.setData(keywords);
            historyAdapter.refresh();
        }
    }

    @Override
    protected void initView() {
        immersionBar = ImmersionBar.with(this);
        immersionBar
                .statusBarDarkFont(false)
                .statusBarColor(R.color.black)
                .fitsSystemWindows(true).navigationBarColor(R.color.black)
                .init();
        searchInput = findViewById(R.id.etSearch);
        clearLayout = findViewById(R.id.rlClear);
        dataLayout = findViewById(R.id.rlData);
        resultRecycler = findViewById(R.id.rvData);
        // Kept so showSearchPosts and onLoadMore can switch the footer between LOADING, GONE and
        // THE_END.
        loadMoreFooter = (LoadMoreFooterView) resultRecycler.getLoadMoreFooterView();
        resultRecycler.setOnLoadMoreListener(this);

        emptyLayout = findViewById(R.id.llEmpty);

        hotSearchLayout = findViewById(R.id.rlHotSearch);
        lastSearchLayout = findViewById(R.id.rlLastSearch);
        historyRecycler = findViewById(R.id.rvHistory);
        hotSearchContent = findViewById(R.id.llHotSearchContent);
        clearHistoryView = findViewById(R.id.tvClearHistory);

        initAdapters();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Also fires for programmatic setText calls, so keyword always mirrors the field,
                // including becoming empty after a clear.
                keyword = charSequence.toString();
                if (!StringUtils.isEmpty(keyword)) {
                    clearLayout.setVisibility(View.VISIBLE);

                    // The clear button only hides the panels; the search results are not hidden
                    // until showHotSearchPage runs.
                    hideHotSearchAndHistory();

                    // Only suggestion mode queries on each keystroke; in result mode edits just
                    // update keyword until a touch on the field switches back to suggestion mode.
                    if (suggestMode) {
                        page = 1;
                        ((ForumPostPresenter) presenter).searchPost(keyword, page);
                    }
                } else {
                    clearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm.isActive()) {
                        imm.hideSoftInputFromWindow(textView.getApplicationWindowToken() , 0);
                    }

                    // Re-read from the field rather than trusting keyword, which the text watcher
                    // already keeps equal to it.
                    keyword = searchInput.getText().toString();
                    if (!StringUtils.isEmpty(keyword)) {
                        page = 1;
                        //记录下历史搜索的关键词
                        SearchHistoryManager.addHistory(keyword);
                        // Cleared before the request so the response is rendered as the result
                        // grid, not the suggestion list.
                        suggestMode = false;
                        ((ForumPostPresenter) presenter).searchPost(keyword, page);
                    } else {
                        showToast("搜索条件不能为空");
                    }
                    // The action is consumed even when the input is empty, so the keyboard gets no
                    // default search behaviour.
                    handled = true;
                }

                return handled;
            }
        });

        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TAG", "clearText");
                // Clearing the text runs onTextChanged with an empty string, which hides this
                // clear button and issues no search.
                searchInput.setText("");
            }
        });
    }

    private void initAdapters() {
        //历史记录
        historyAdapter = new BaseRecyclerAdapter<String>(this, R.layout.rv_item_history_search, new ArrayList<String>()) {

            @Override
            protected void convert(CommonViewHolder viewHolder, final String item, int position) {

                if (!StringUtils.isEmpty(item)) {
                    viewHolder.setText(R.id.tvHistory, item);
                }
                ImageView delete = viewHolder.getView(R.id.ivDeleteHistory);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchHistoryManager.removeHistory(item);
                        refreshHistory();
                    }
                });
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!StringUtils.isEmpty(item)) {
                            // Set before setText so the text watcher sees result mode and does not
                            // fire an extra suggestion search; doSearch then issues the single
                            // request.
                            suggestMode = false;
                            hideHotSearchAndHistory();
                            keyword = item;
                            searchInput.setText(item);
                            // Puts the cursor after the inserted keyword.
                            searchInput.setSelection(item.length());
                            doSearch();
                        }
                    }
                });
            }
        };
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyRecycler.setAdapter(historyAdapter);

        //提示信息
        keywordAdapter = new BaseRecyclerAdapter<ForumPost>(this, R.layout.rv_item_search_keyword, new ArrayList<>()) {

            @Override
            protected void convert(CommonViewHolder viewHolder, final ForumPost item, int position) {

                TextView nameView = viewHolder.getView(R.id.tvKeyword);
                // Highlights only the first occurrence of keyword. Each piece is HTML-encoded so
                // characters such as < or & in a name are shown literally rather than parsed.
                // Example: name "apple pie", keyword "pie" gives index 6 and wordCount 3,
                // producing "apple " plus a coloured "pie" plus an empty tail.
                String name = item.getName();
                if (!StringUtils.isEmpty(keyword)
                        && !StringUtils.isEmpty(name)
                        && name.contains(keyword)) {
                    int index = name.indexOf(keyword);
                    int wordCount = keyword.length();
                    String result = TextUtils.htmlEncode(name.substring(0, index))
                            +"<font color=#FF7518>"+TextUtils.htmlEncode(name.substring(index, index+wordCount))
                            +"</font>"+TextUtils.htmlEncode(name.substring(index+wordCount, name.length()));
                    nameView.setText(Html.fromHtml(result));
                } else {
                    nameView.setText(name);
                }
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the post id under the "postId" extra that PostDetailActivity is
                        // started with.
                        Intent intent = new Intent(SearchPostActivity.this, PostDetailActivity.class);
                        intent.putExtra("postId", item.getPostId());
                        SearchPostActivity.this.startActivity(intent);
                    }
                });
            }
        };
        // Immediately overridden by the grid adapter below; showSearchPosts installs the adapter
        // matching suggestMode on every response, so this only affects the state before the first
        // response.
        resultRecycler.setIAdapter(keywordAdapter);

        //搜索结果展示
        resultGridAdapter = new BaseRecyclerAdapter<ForumPost>(this, R.layout.rv_item_search_result, new ArrayList<>()) {

            @Override
            protected void convert(CommonViewHolder viewHolder, final ForumPost item, int position) {

                ImageCacheView videoImage = viewHolder.getView(R.id.ivVideo);
                LinearLayout videoLayout = viewHolder.getView(R.id.llResult);
                //设置每个item的宽度，每行显示两个
                int itemWidth = (freeWidth - DensityUtils.dp2px(SearchPostActivity.this, 20)) / 2;
                videoImage.getLayoutParams().width = itemWidth;
                videoImage.getLayoutParams().height = itemWidth;

                videoImage.setImageSrc(item.getCoverPicture());
                // Concatenation with "" turns the numeric read count into text, so setText does
                // not receive a bare number.
                viewHolder.setText(R.id.tvReadNum, "" + item.getReadNum());

                TextView nameView = viewHolder.getView(R.id.tvVideoName);
                String name = item.getName();
                // Same single-occurrence, HTML-encoded highlighting as the suggestion list.
                if (!StringUtils.isEmpty(keyword)
                        && !StringUtils.isEmpty(name)
                        && name.contains(keyword)) {
                    int index = name.indexOf(keyword);
                    int wordCount = keyword.length();
                    String result = TextUtils.htmlEncode(name.substring(0, index))
                            +"<font color=#FF7518>"+TextUtils.htmlEncode(name.substring(index, index+wordCount))
                            +"</font>"+TextUtils.htmlEncode(name.substring(index+wordCount, name.length()));
                    nameView.setText(Html.fromHtml(result));
                } else {
                    nameView.setText(name);
                }
                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SearchPostActivity.this, PostDetailActivity.class);
                        intent.putExtra("postId", item.getPostId());
                        SearchPostActivity.this.startActivity(intent);
                    }
                });
            }
        };
        resultRecycler.setIAdapter(resultGridAdapter);
    }

    /**
     * Leaves dataLayout untouched, so any current results stay visible.
     */
    private void hideHotSearchAndHistory() {
        hotSearchLayout.setVisibility(View.GONE);
        lastSearchLayout.setVisibility(View.GONE);
        clearHistoryView.setVisibility(View.GONE);
    }

    /**
     * Returns to the landing state: hides results, reloads history from storage (which also makes
     * it visible when non-empty) and shows the hot-search panel.
     */
    private void showHotSearchPage() {
        dataLayout.setVisibility(View.GONE);

        refreshHistory();

        hotSearchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Greedy row wrapping. Each tag is its measured text width plus 30dp of padding, and every tag
     * after the first in a row adds a 15dp left margin. A tag that would exceed freeWidth starts a
     * new row, and no more rows are added once maxLine rows exist. Example at density 3 with
     * freeWidth 1080: 200px text gives 290px tags, so a row fills 290, 625, 960, and a fourth tag
     * (1295) wraps. It returns the rows as built.
     */
    private List<List<TextView>> fillHotSearchTags(List<HotSearch> hotSearches, LinearLayout container, int maxLine) {
        //清除之前的布局
        container.removeAllViews();

        // Horizontal padding assumed to come from the bg_searck_key background; it is added to the
        // measured text width rather than read from the view.
        int textViewHorizonPadding = DensityUtils.dp2px(this, 30);
        int marginPadding = DensityUtils.dp2px(this, 15);
        final List<List<TextView>> lineTextViews = new ArrayList<>();
        List<TextView> textViews = new ArrayList<>();
        int rowWidth = 0;
        for (final HotSearch model : hotSearches) {
            //子条目textView
            TextView childTextView = new TextView(this);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            childTextView.setLayoutParams(textLayoutParams);
            //设置TextView属性
            childTextView.setTextSize(15);
            childTextView.setEllipsize(TextUtils.TruncateAt.END);
            childTextView.setMaxLines(1);
            childTextView.setTextColor(getResources().getColor(R.color.white));
            childTextView.setBackgroundResource(R.drawable.bg_searck_key);
            childTextView.setText(model.getName());
            TextPaint textPaint = childTextView.getPaint();
            // All tags share this id so onClick can handle them with a single case, using the tag
            // object to hold the search text.
            childTextView.setId(R.id.tvSearchKey);
            childTextView.setOnClickListener(this);
            childTextView.setTag(model.getName());

            int currentTextViewWidth = (int)textPaint.measureText(model.getName()) + textViewHorizonPadding;
            // rowWidth is only zero before the first tag, since every tag width includes positive
            // padding.
            if (rowWidth == 0) {
                // With the Integer.MAX_VALUE passed by showHotSearches this limit is never
                // reached.
                if (lineTextViews.size() == maxLine) {
                    break;
                }

                //换新的一行TextView
                textViews = new ArrayList<>();
                lineTextViews.add(textViews);
                // The first tag of a row gets no left margin.
                rowWidth += currentTextViewWidth;
            } else if (rowWidth + currentTextViewWidth + marginPadding <= freeWidth) {
                //增加左边距
                textLayoutParams.setMargins(marginPadding, 0, 0, 0);
                rowWidth += currentTextViewWidth + marginPadding;
            } else {
                if (lineTextViews.size() == maxLine) {
                    break;
                }
                //换新的一行TextView
                textViews = new ArrayList<>();
                lineTextViews.add(textViews);
                //换一行后，不需要增加padding
                rowWidth = currentTextViewWidth;
            }

            textViews.add(childTextView);
        }

        // Rows are attached only after every tag has been assigned, one horizontal LinearLayout
        // per row.
        int lineCount = lineTextViews.size();
        for (int index = 0; index < lineCount; index++) {
            //子条目父布局
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setId(R.id.lyChooseChildItem);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(linearParams);
            //增加行间距
            if (index > 0) {
                // Adds the 15dp gap above every row except the first.
                linearParams.setMargins(0, marginPadding, 0, 0);
            }

            List<TextView> rowTextViews = lineTextViews.get(index);
            for (TextView textView : rowTextViews) {
                linearLayout.addView(textView);
            }

            container.addView(linearLayout);
        }

        return lineTextViews;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View view) {
        // Shared by the tvSearch button and the back press; the IME search action hides the
        // keyboard inline in the same way.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tvSearch).setOnClickListener(this);
        // Touching the field returns to suggestion mode so typing queries again. Returning false
        // lets the EditText still handle the touch for focus and cursor placement.
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                suggestMode = true;
                //切换到输入界面，隐藏热门搜索和历史记录
                hideHotSearchAndHistory();
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tvSearchKey:
                String text = (String) view.getTag();
                if (!StringUtils.isEmpty(text)) {
                    // Cleared before setText so the text watcher does not start a second,
                    // suggestion-mode search; the tag is recorded in history after the request is
                    // sent.
                    suggestMode = false;
                    searchInput.setText(text);
                    searchInput.setSelection(text.length());
                    keyword = text;
                    doSearch();
                    //保存热门搜索记录
                    SearchHistoryManager.addHistory(text);
                }
                break;
            case R.id.tvSearch:
                // While results or suggestions are showing and there is hot-search or history
                // content to go back to, this button returns to that page. Otherwise it closes the
                // activity.
                if (hotSearchLayout.getVisibility() != View.VISIBLE
                        && lastSearchLayout.getVisibility() != View.VISIBLE
                        && (!CollectionUtils.isEmpty(hotSearches) || !CollectionUtils.isEmpty(historyKeywords))) {
                    //返回热门搜索页面
                    searchInput.setText("");
                    hideKeyboard(searchInput);
                    showHotSearchPage();
                } else {
                    hideKeyboard(searchInput);
                    finish();
                }
                break;
            case R.id.tvClearHistory:
                // The local list is cleared and dropped, then storage is cleared too;
                // refreshHistory reloads from storage the next time it runs.
                if (historyKeywords != null) {
                    historyKeywords.clear();
                    historyKeywords = null;
                }
                SearchHistoryManager.clearHistory();
                clearHistoryView.setVisibility(View.GONE);
                lastSearchLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts a fresh first-page search for keyword; the loading indicator shown here is hidden in
     * showSearchPosts.
     */
    private void doSearch() {
        showLoading("");
        page = 1;
        ((ForumPostPresenter) presenter).searchPost(keyword, page);
    }

    /**
     * Page 1 with no posts shows the empty view and returns. A later page with no posts hides the
     * footer, or sets it to THE_END when the current mode's adapter already has rows, and returns.
     * Otherwise the posts are stored (page 1 replaces, later pages append) and rendered in the
     * current mode.
     */
    @Override
    public void showSearchPosts(List<ForumPost> list) {
        hideLoading();
        dataLayout.setVisibility(View.VISIBLE);
        resultRecycler.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        if (page == 1) {
            // Stops any refresh indicator when a first page arrives.
            resultRecycler.setRefreshing(false);
            if (CollectionUtils.isEmpty(list)) {
                resultRecycler.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
            if (CollectionUtils.isEmpty(list)) {
                if (suggestMode) {
                    if (!CollectionUtils.isEmpty(keywordAdapter.getData())) {
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                    }
                } else {
                    if (!CollectionUtils.isEmpty(resultGridAdapter.getData())) {
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                    }
                }
                return;
            }
        }

        if (posts == null) {
            posts = new ArrayList<>();
        }
        if (page == 1) {
            posts.clear();
            posts.addAll(list);
        } else {
            posts.addAll(list);
        }
        Log.e("afterSearchPost", "listPost");
        if (suggestMode) {
            // Layout manager and adapter are swapped on every response because one recycler serves
            // both the list and the two-column grid.
            resultRecycler.setLayoutManager(new LinearLayoutManager(SearchPostActivity.this));
            resultRecycler.setIAdapter(keywordAdapter);
            keywordAdapter.setData(posts);
            keywordAdapter.refresh();
        } else {
            resultRecycler.setLayoutManager(new GridLayoutManager(SearchPostActivity.this, 2));
            resultRecycler.setIAdapter(resultGridAdapter);
            resultGridAdapter.setData(posts);
            resultGridAdapter.refresh();
        }
    }

    @Override
    public void showHotSearches(List<HotSearch> list) {
        hideLoading();
        // A null or empty list leaves the current screen and hotSearches unchanged.
        if (!CollectionUtils.isEmpty(list)) {
            hotSearches = list;

            // Shows the hot-search panel even if the user has already started typing when the
            // response arrives.
            dataLayout.setVisibility(View.GONE);
            hotSearchLayout.setVisibility(View.VISIBLE);

            fillHotSearchTags(list, hotSearchContent, Integer.MAX_VALUE);
        }
    }

    @Override
    public void showKeywords(List<String> list) {

    }

    @Override
    public void onLoadMore() {
        // Requests the next page only when the footer allows it, the adapter has rows, and the
        // first fully visible position is at least 15 in the list or 3 in the grid; otherwise the
        // footer is hidden.
        if (suggestMode) {
            if (loadMoreFooter.canLoadMore()) {
                if (keywordAdapter.getItemCount() > 0) {
                    // Works for the grid too, because GridLayoutManager extends
                    // LinearLayoutManager.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) resultRecycler.getLayoutManager();
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() >= 15) {
                        // page is incremented before the request so showSearchPosts appends the
                        // response rather than replacing.
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                        ((ForumPostPresenter) presenter).searchPost(keyword, ++page);
                    } else {
                        loadMoreFooter.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (loadMoreFooter.canLoadMore()) {
                if (resultGridAdapter.getItemCount() > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) resultRecycler.getLayoutManager();
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() >= 3) {
                        loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                        ((ForumPostPresenter) presenter).searchPost(keyword, ++page);
                    } else {
                        loadMoreFooter.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A hidden hot-search panel means suggestions or results are showing, so back returns to
        // the landing page; only from the landing page does back leave the activity.
        if (hotSearchLayout.getVisibility() == View.GONE) {
            searchInput.setText("");
            hideKeyboard(searchInput);
            showHotSearchPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status bar setup that initView applied through ImmersionBar.
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }
}
