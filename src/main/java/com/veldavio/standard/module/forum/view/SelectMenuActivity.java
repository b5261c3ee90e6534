/*
 * Lets the user pick one recipe video from a searchable, paged two-column grid and hands the
 * choice back to the caller as the "selectVideo" extra with RESULT_OK. initData reads the current
 * choice from the launching intent and asks SelectMenuPresenter for page 1 with an empty keyword.
 * Every edit of the search field restarts at page 1, and scrolling to the end asks for pageNo + 1.
 * The presenter answers through showVideos, which replaces the list when pageNo is 1 and appends
 * otherwise, so pageNo must already hold the requested page when the response arrives. The back
 * button, the confirm button and system back all return selectVideo, which is null when nothing is
 * chosen or the choice was cleared.
 */
package com.veldavio.standard.module.forum.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DensityUtils;
import com.veldavio.common.util.StringUtil;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.module.forum.model.entity.DinnerVideo;
import com.veldavio.standard.module.forum.presenter.SelectMenuPresenter;
import com.veldavio.standard.module.forum.view.iview.SelectMenuView;

import java.util.ArrayList;
import java.util.List;

public class SelectMenuActivity extends BaseActivity
        implements OnLoadMoreListener, SelectMenuView {
    private EditText etVideo;
    private IRecyclerView rvList;
    private ImageView ivClose;
    private LinearLayout lyEmpty;
    private BaseRecyclerAdapter<DinnerVideo> adapter;
    /**
     * Backing list handed to the adapter; created the first time a non-empty page reaches the end
     * of showVideos and reused after that.
     */
    private List<DinnerVideo> videos;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * The page that the next showVideos call belongs to; every new search resets it to 1, and
     * onLoadMore increments it before sending the request.
     */
    private int pageNo = 1;
    private int itemWidth;
    /**
     * Search text sent with every page request, so later pages stay on the same query; the empty
     * string means an unfiltered search.
     */
    private String keyword = "";
    /**
     * The chosen video; items are compared with it by video id when bound, and it is returned in
     * the result intent.
     */
    private DinnerVideo selectVideo;

    @Override
    protected BasePresenter createPresenter() {
        return createSelectMenuPresenter();
    }

    protected SelectMenuPresenter createSelectMenuPresenter() {
        return new SelectMenuPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_menu);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showLoading("");
        // Preselected video passed in by the caller, so the grid can show its check mark; stays
        // null when the extra is absent.
        selectVideo = (DinnerVideo) getIntent().getSerializableExtra("selectVideo");

        pageNo = 1;
        ((SelectMenuPresenter) presenter).searchVideos(keyword, pageNo);
    }


    @Override
    protected void initViews() {
        // Two columns share the screen width minus 25dp of spacing. For example, a 1080px screen
        // at density 3 gives (1080 - 75) / 2 = 502px per item, and the cover height below becomes
        // 502 * 0.56 = 281px.
        itemWidth = (FoodStandardApplication.getInstance().getScreenWidth() - DensityUtils.dp2px(this, 25.0F)) / 2;
        initTitleBar();
        rvList = (IRecyclerView) this.findViewById(R.id.rvList);
        rvList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Image loading is paused only during a fling (settling) and resumed on idle or
                // drag, so covers are not decoded while the list moves fast.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
            }
        });
        rvList.setLayoutManager(new GridLayoutManager(this, 2));
        rvList.setOnLoadMoreListener(this);
        loadMoreFooterView = ((LoadMoreFooterView) rvList.getLoadMoreFooterView());

        etVideo = (EditText) this.findViewById(R.id.etVideo);
        etVideo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();

                // Each keystroke sends a new request from page 1, so showVideos replaces the list
                // rather than appending. An empty field searches with an empty keyword to bring
                // back the full list, and hides the clear button.
                if (!StringUtil.isEmpty(content)) {
                    pageNo = 1;
                    keyword = content;
                    ((SelectMenuPresenter) presenter).searchVideos(keyword, pageNo);
                    ivClose.setVisibility(View.VISIBLE);
                } else {
                    ivClose.setVisibility(View.GONE);
                    pageNo = 1;
                    keyword = "";
                    ((SelectMenuPresenter) presenter).searchVideos(keyword, pageNo);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivClose = (ImageView) this.findViewById(R.id.ivClose);
        lyEmpty = (LinearLayout) this.findViewById(R.id.lyEmpty);

        ((TextView) this.findViewById(R.id.tvBlankTips)).setText("暂无搜索结果");
        ((ImageView) this.findViewById(R.id.ivBlank)).setImageResource(R.drawable.blank_search);

        initAdapter();
    }


    private void initTitleBar() {
        setTitleBarColor(R.color.white);
        showBack(true);
        showTitle(true);
        setTitleText("关联菜谱");
        showOperator(true);
        showDivider(true);
        setOperatorOnClickListener(this);
        setOperatorText("确认");
        setBackListener(this);
        setOperatorTextColor(getResources().getColor(R.color.color_tabIndicator));
    }

    private void initAdapter() {
        // The adapter starts with no items; showVideos supplies the data.
        adapter = new BaseRecyclerAdapter<DinnerVideo>(this, R.layout.gv_item_select_menu, new ArrayList<DinnerVideo>()) {
            @Override
            protected void convert(CommonViewHolder holder, final DinnerVideo video, int position) {
                holder.setText(R.id.tvVideo, video.getName());
                ImageCacheView ivMenu = (ImageCacheView) holder.getView(R.id.ivMenu);
                ivMenu.getLayoutParams().width = itemWidth;
                // The cover keeps a 0.56 height-to-width ratio at the computed column width.
                ivMenu.getLayoutParams().height = (int) (itemWidth * 0.56);
                ivMenu.setImageSrc(video.getCoverPicture());

                ImageView ivSelect = (ImageView) holder.getView(R.id.ivSelect);
                // Matched by video id rather than by object, so a copy of the chosen video that
                // arrives on a later page or after a new search still shows the check mark.
                if (selectVideo != null && selectVideo.getVideoId() == video.getVideoId()) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                }

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping makes this item the only selection and rebinds every row so the
                        // previous check mark disappears; tapping the selected item again keeps it
                        // selected.
                        selectVideo = video;
                        notifyDataSetChanged();
                    }
                });
            }
        };

        rvList.setIAdapter(adapter);
    }


    @Override
    protected void initListener() {
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                // Clears both the selection and the search. When the field had text, setText("")
                // runs the watcher's empty branch, which reloads page 1 unfiltered.
                selectVideo = null;
                ivClose.setVisibility(View.GONE);
                etVideo.setText("");
                etVideo.setHint("今晚做的哪道菜呢");
                adapter.notifyDataSetChanged();
                break;
            // Back and confirm end the same way: the keyboard is hidden and the current selection,
            // possibly null, is returned with RESULT_OK.
            case R.id.lyBack:
                hideSoftInput(etVideo);
                Intent intent = new Intent();
                intent.putExtra("selectVideo", selectVideo);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.tvOperator:
                hideSoftInput(etVideo);
                intent = new Intent();
                intent.putExtra("selectVideo", selectVideo);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onLoadMore() {
        // Loads the next page only when the footer allows it and the grid already has items. If
        // the first fully visible position is below 3, as with a short result that fits on screen
        // with position 0 at the top, the footer is hidden and no request is made. pageNo is
        // incremented before the call, so showVideos appends the response.
        boolean loadMoreEnable = loadMoreFooterView.canLoadMore();
        if (loadMoreEnable && adapter.getItemCount() > 0) {
            // GridLayoutManager is a LinearLayoutManager subclass, so this cast holds for the
            // manager set in initViews.
            int firstVisibleItem =
                    ((LinearLayoutManager) rvList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem >= 3) {
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                ((SelectMenuPresenter) presenter).searchVideos(keyword, ++pageNo);
            } else {
                loadMoreFooterView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showVideos(List<DinnerVideo> data) {
        hideLoading();

        rvList.setVisibility(View.VISIBLE);
        lyEmpty.setVisibility(View.GONE);
        // Page 1 ends a pull-to-refresh and shows the empty-state layout when nothing matched. A
        // later page that comes back empty marks the end only if earlier pages filled the grid,
        // and the list is left as it is.
        if (pageNo == 1) {
            rvList.setRefreshing(false);
            if (CollectionUtils.isEmpty(data)) {
                rvList.setVisibility(View.GONE);
                lyEmpty.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
            if (CollectionUtils.isEmpty(data)) {
                if (!CollectionUtils.isEmpty(adapter.getDatas())) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                }
                return;
            }
        }
        if (videos == null) {
            videos = new ArrayList<>();
        }
        // Page 1 replaces the previous query's results; later pages append to them.
        if (pageNo == 1) {
            videos.clear();
            videos.addAll(data);
        } else {
            videos.addAll(data);
        }
        adapter.setDatas(videos);
        adapter.notifyDataSetChanged();
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput(View view) {
        // Hides the keyboard only when an input method is active, using the view's window token.
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }


    @Override
    public void onBackPressed() {
        hideSoftInput(etVideo);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the selection on system back too.
        Intent intent = new Intent();
        intent.putExtra("selectVideo", selectVideo);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
