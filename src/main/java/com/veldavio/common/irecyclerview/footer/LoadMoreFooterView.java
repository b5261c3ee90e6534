/*
 * Holds one of three states and mirrors it in its own visibility and a single line of text.
 * canLoadMore is true only in GONE, so both a page that is loading and the end marker block
 * further requests until the status goes back to GONE.
 */
package com.veldavio.common.irecyclerview.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldavio.common.R;

/**
 * The last row of an IRecyclerView: hidden, "loading" or "no more".
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING, THE_END
    }

    private final TextView tvLoadMore;
    private Status status;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout its child, so the text view can be found on the
        // next line.
        LayoutInflater.from(context).inflate(R.layout.layout_irecyclerview_load_more_footer, this, true);
        tvLoadMore = (TextView) findViewById(R.id.tvLoadMore);
        setStatus(Status.GONE);
    }

    public void setStatus(Status status) {
        this.status = status;
        setVisibility(status == Status.GONE ? GONE : VISIBLE);
        tvLoadMore.setText(status == Status.LOADING ? "加载中..." : status == Status.THE_END ? "没有更多了" : "");
    }

    public Status getStatus() {
        return status;
    }

    public boolean canLoadMore() {
        return status == Status.GONE;
    }
}
