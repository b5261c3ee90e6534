/*
 * Pulling down at the top starts a refresh, and reaching the last row calls load-more. setIAdapter
 * wraps the user's adapter in WrapperAdapter, which adds the fixed rows, shifts the adapter's
 * change notices by 2 and forwards binds to it. dispatchTouchEvent sizes the refresh header while
 * the finger pulls and calls setRefreshing on release, and a scroll listener runs checkLoadMore.
 * For grid layouts, fitGridSpans makes the fixed rows span the full width.
 */
package com.veldavio.common.irecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.R;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;

/**
 * A RecyclerView that puts two rows before the data of the adapter given to
 * {@link #setIAdapter}: a pull-to-refresh header (row 0) and a container for
 * {@link #addHeaderView} (row 1); and one row after it: the load-more footer. Data row i is
 * therefore at position i + 2.
 */
public class IRecyclerView extends RecyclerView {
    /**
     * View types taken from the very bottom of the int range, away from the user adapter's usual
     * types. fitGridSpans relies on these three being the lowest values.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 2;

    /**
     * Each fixed row is a single view created here and kept for the life of this list;
     * WrapperAdapter places these same instances in its holders.
     */
    private final FrameLayout refreshHeaderContainer;
    private final TextView tvRefresh;
    private final LinearLayout headerContainer;
    private final FrameLayout loadMoreFooterContainer;
    private final LoadMoreFooterView loadMoreFooterView;
    /**
     * Pull distance, 60dp in pixels, needed to trigger a refresh; this is 180 on a density-3
     * screen.
     */
    private final int refreshHeight;

    /**
     * The user's adapter, kept so that getIAdapter returns it rather than the wrapper.
     */
    private Adapter iAdapter;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    /**
     * Y of the current touch-down, or -1 when no gesture is in progress, so moves with no down
     * seen are ignored.
     */
    private float downY = -1;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        refreshHeaderContainer = new FrameLayout(context);
        // Starts 0 high, so the refresh header takes no space until it is pulled or refreshing.
        refreshHeaderContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        LayoutInflater.from(context).inflate(R.layout.layout_irecyclerview_refresh_header, refreshHeaderContainer, true);
        tvRefresh = (TextView) refreshHeaderContainer.findViewById(R.id.tvRefresh);
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterContainer = new FrameLayout(context);
        loadMoreFooterContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterView = new LoadMoreFooterView(context);
        loadMoreFooterContainer.addView(loadMoreFooterView);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked when scrolling stops and on every downward scroll step, so both flings
                // and drags reach load-more. It may fire several times while the last row stays on
                // screen.
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setIAdapter(Adapter adapter) {
        iAdapter = adapter;
        setAdapter(new WrapperAdapter(adapter));
        // The span lookup asks the wrapper for view types, so it is reinstalled here and in
        // setLayoutManager, whichever runs second.
        fitGridSpans();
    }

    public Adapter getIAdapter() {
        return iAdapter;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        fitGridSpans();
    }

    public void addHeaderView(View view) {
        // Headers stack inside the single row at position 1, so adding one never shifts data
        // positions.
        headerContainer.addView(view);
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Shows or hides the refresh header; showing it tells the refresh listener. */
    public void setRefreshing(boolean refreshing) {
        // Repeating the current value does nothing, so the listener hears once per refresh.
        // setRefreshing(false) only collapses the header.
        if (refreshing == this.refreshing) {
            return;
        }
        this.refreshing = refreshing;
        setRefreshHeaderHeight(refreshing ? refreshHeight : 0);
        if (refreshing) {
            tvRefresh.setText("正在刷新...");
            // Brings the reopened header, now refreshHeight tall, into view.
            scrollToPosition(0);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        }
    }

    /** True for the refresh header, header container and load-more footer rows. */
    public static boolean isFixedRow(RecyclerView parent, View child) {
        // Decides by holder type, so it works for any child of an IRecyclerView whatever its
        // position.
        return parent instanceof IRecyclerView && parent.getChildViewHolder(child) instanceof FixedHolder;
    }

    // Pulling down at the top of the list opens the refresh header; releasing it when fully
    // open starts a refresh.
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // No pull handling without a refresh listener or while already refreshing.
        if (onRefreshListener == null || refreshing) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so a 240-pixel pull opens the header 120 pixels. The
                // header stops growing at twice refreshHeight.
                int pull = (int) (e.getY() - downY) / 2;
                // Returning true consumes the move, so the list does not scroll while the header
                // opens.
                if (downY >= 0 && pull > 0 && atTop()) {
                    setRefreshHeaderHeight(Math.min(pull, refreshHeight * 2));
                    // The text switches to the release text once the pull reaches refreshHeight,
                    // 180 pixels on a density-3 screen, and back to the pull text below that.
                    tvRefresh.setText(pull >= refreshHeight ? "释放立即刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // The header's height at release decides the outcome: at least refreshHeight
                // starts a refresh, and anything less just closes. The header is collapsed first,
                // and setRefreshing then reopens it to refreshHeight.
                if (refreshHeaderContainer.getLayoutParams().height > 0) {
                    boolean release = refreshHeaderContainer.getLayoutParams().height >= refreshHeight;
                    setRefreshHeaderHeight(0);
                    if (release) {
                        setRefreshing(true);
                    }
                    // The release reaches the children as a cancel, so a pull that ends over a row
                    // does not also click it.
                    e.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    // canScrollVertically(-1) is no help here: the 0-high refresh header row skews its count.
    private boolean atTop() {
        View first = getChildAt(0);
        // An empty list counts as the top. Otherwise the first child must be the refresh header at
        // position 0 with its top not above the padding.
        return first == null || (getChildLayoutPosition(first) == 0 && first.getTop() >= getPaddingTop());
    }

    private void setRefreshHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeaderContainer.getLayoutParams();
        // Setting the params again requests a new layout, which is what resizes the header row.
        params.height = height;
        refreshHeaderContainer.setLayoutParams(params);
    }

    private void checkLoadMore() {
        LayoutManager layoutManager = getLayoutManager();
        // Nothing fires while disabled, while refreshing, without a listener or layout manager, or
        // before any child is laid out.
        if (!loadMoreEnabled || refreshing || onLoadMoreListener == null || layoutManager == null
                || getChildCount() == 0) {
            return;
        }
        View last = getChildAt(getChildCount() - 1);
        // The last child being at the final position means the load-more footer is in view. For
        // example, 10 data rows give 13 items, and the footer is at position 12.
        if (getChildLayoutPosition(last) == layoutManager.getItemCount() - 1) {
            onLoadMoreListener.onLoadMore();
        }
    }

    private void fitGridSpans() {
        if (getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    Adapter adapter = getAdapter();
                    // The fixed rows hold the three lowest view types, so <= TYPE_LOAD_MORE_FOOTER
                    // picks exactly them and gives them every span; data rows take one span each.
                    boolean fixed = adapter != null && adapter.getItemViewType(position) <= TYPE_LOAD_MORE_FOOTER;
                    return fixed ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Marks the fixed rows, so WrapperAdapter keeps them from the user's adapter and isFixedRow
     * can tell them apart.
     */
    private static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    /** Puts the fixed rows around the user's adapter and forwards its changes, shifted by 2. */
    private class WrapperAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A whole-set change needs no shift.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Shifted by 2 for the refresh header and header container rows, as are the
                // notices below.
                notifyItemRangeChanged(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + 2, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 2, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Both ends shift by 2.
                notifyItemMoved(fromPosition + 2, toPosition + 2);
            }
        };

        WrapperAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // The observer is registered only while the wrapper is attached, so a detached wrapper
            // stops forwarding the user's notices.
            adapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            // Two leading fixed rows plus the footer, so an empty adapter still gives 3 rows.
            return adapter.getItemCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            } else if (position == 1) {
                return TYPE_HEADER;
            } else if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return adapter.getItemViewType(position - 2);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The fixed view types map to the shared fixed views; any other type goes to the
            // user's adapter.
            View fixed = viewType == TYPE_REFRESH_HEADER ? refreshHeaderContainer
                    : viewType == TYPE_HEADER ? headerContainer
                    : viewType == TYPE_LOAD_MORE_FOOTER ? loadMoreFooterContainer : null;
            if (fixed == null) {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            // A view can have only one parent, so the fixed view is detached from its old parent
            // before a new holder takes it.
            if (fixed.getParent() != null) {
                ((ViewGroup) fixed.getParent()).removeView(fixed);
            }
            return new FixedHolder(fixed);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof FixedHolder)) {
                // Fixed rows need no binding; data rows are bound with their index in the user's
                // adapter.
                adapter.onBindViewHolder(holder, position - 2);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }
}
