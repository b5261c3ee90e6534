/*
 * Shows a paged two-column list for one topic tab; subclasses give the path, the item class and
 * how each row looks. onCreateView builds the grid and loads page 1, and a scroll listener asks
 * for the next page once the list can no longer scroll down. load runs a two-step TaskChain whose
 * result is appended to items, the list shared by the adapter and the subclasses. The loading and
 * isEnd flags keep at most one request running and stop paging after the first empty or failed
 * page.
 */
package com.veldavio.standard.module.index.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.base.task.TaskChain;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the topic: its items at label/{path} of the chosen category, two by two, page by page
 * as the list reaches its end.
 */
public abstract class LableListFragment<T> extends Fragment {
    /**
     * Shared with subclasses, whose click handlers read or copy it; it is only ever appended to
     * here.
     */
    protected final List<T> items = new ArrayList<>();
    private final String path;
    private final Class<T> type;
    private BaseRecyclerAdapter<T> adapter;
    /**
     * The page last requested: 1 for the first load, then raised by one before each further
     * request.
     */
    private int pageNo = 1;
    private boolean loading;
    private boolean isEnd;

    protected LableListFragment(String path, Class<T> type) {
        this.path = path;
        this.type = type;
    }

    /** Shows the item in its row and sets what a tap on it opens. */
    protected abstract void convert(CommonViewHolder holder, T item, int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_lable_list, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new BaseRecyclerAdapter<T>(getContext(), R.layout.rv_item_lable_video, items) {
            @Override
            protected void convert(CommonViewHolder holder, T item, int position) {
                LableListFragment.this.convert(holder, item, position);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // canScrollVertically(1) is false once the bottom is reached. onScrolled fires
                // many times there, so loading blocks repeat requests until step2 clears it.
                if (!view.canScrollVertically(1) && !loading && !isEnd) {
                    load(++pageNo);
                }
            }
        });
        load(pageNo);
        return recyclerView;
    }

    private void load(final int page) {
        loading = true;
        // Read at each load, so every page uses whatever categoryId ChannelUtils holds at that
        // moment, or "0" if none is set.
        final String categoryId = ChannelUtils.getInstance().getString("categoryId", "0");
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                // For example, path "courses", category "5" and page 2 give
                // .../label/courses?categoryId=5&pageNo=2.
                String result = HttpClient.get(String.format("https://api.company.example/app/v1/label/%s?categoryId=%s&pageNo=%s", path, categoryId, page));
                try {
                    JSONObject json = new JSONObject(result);
                    return json.getBoolean("resultStatus")
                            ? JsonUtil.parseList(json.getString("resultData"), type) : null;
                } catch (JSONException e) {
                    return null;
                }
            }
        };
        TaskChain.NextStep<List<T>> step2 = new TaskChain.NextStep<List<T>>() {
            @Override
            public Object process(List<T> list) {
                loading = false;
                // A null or empty page marks the end. isEnd is never reset, so one failed page
                // ends paging for this fragment.
                isEnd = list == null || list.isEmpty();
                if (!isEnd) {
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
