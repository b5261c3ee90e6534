package com.veldavio.common.irecyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavio.common.R;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IRecyclerViewTest {
    private final List<Integer> boundPositions = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private IRecyclerView list;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new IRecyclerView(activity);
        activity.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setOnRefreshListener(() -> calls.add("refresh"));
        list.setOnLoadMoreListener(() -> calls.add("loadMore"));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setIAdapter(new SimpleAdapter<String>(activity, android.R.layout.simple_list_item_1, rows) {
            @Override
            protected void convert(RecyclerViewHolder holder, String item, int position) {
                holder.setText(android.R.id.text1, item);
                boundPositions.add(position);
            }
        });
        TextView header = new TextView(activity);
        header.setText("header");
        list.addHeaderView(header);
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    @Test
    public void dataRowsComeTwoPositionsAfterTheRefreshHeaderAndTheHeaders() {
        assertEquals("header", ((TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getText().toString());
        TextView firstRow = (TextView) list.getChildAt(2);
        assertEquals("row 0", firstRow.getText().toString());
        assertEquals(Integer.valueOf(2), boundPositions.get(0));
        assertEquals(2, list.getChildAdapterPosition(firstRow));
    }

    @Test
    public void pullingDownAtTheTopRefreshesUntilTheListStopsIt() {
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 200);
        touch(MotionEvent.ACTION_UP, 200);
        assertTrue(calls.isEmpty());

        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);
        layout();
        assertEquals("[refresh]", calls.toString());
        TextView refreshText = (TextView) list.findViewById(R.id.tvRefresh);
        assertEquals("正在刷新...", refreshText.getText().toString());
        assertTrue(refreshText.isShown() && list.getChildAt(0).getHeight() > 0);

        list.setRefreshing(false);
        layout();
        assertEquals(0, list.getChildAt(0).getHeight());
    }

    @Test
    public void scrollingToTheEndLoadsMoreAndTheFooterShowsItsStatus() {
        list.scrollBy(0, 400);
        assertTrue(calls.isEmpty());
        list.scrollBy(0, 100000);
        assertEquals("[loadMore]", calls.toString());

        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        assertTrue(footer.canLoadMore());
        footer.setStatus(LoadMoreFooterView.Status.LOADING);
        assertFalse(footer.canLoadMore());
        assertEquals("加载中...", ((TextView) footer.findViewById(R.id.tvLoadMore)).getText().toString());
        footer.setStatus(LoadMoreFooterView.Status.THE_END);
        assertEquals("没有更多了", ((TextView) footer.findViewById(R.id.tvLoadMore)).getText().toString());
        assertFalse(footer.canLoadMore());

        list.setLoadMoreEnabled(false);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertEquals("[loadMore]", calls.toString());
    }
}
