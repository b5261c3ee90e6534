/*
 * Base for the forum list tabs. A subclass supplies the request path and turns one item into
 * cover, name and detail text. This class builds a RecyclerView over rv_item_forum, fetches the
 * list through ForumModel.getList in a TaskChain and swaps it into the adapter. The list is
 * fetched anew each time the view is created.
 */
package com.veldavio.standard.module.forum.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.widget.ImageCacheView;
import com.veldavio.standard.R;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.forum.model.ForumModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the forum screens: the first page of one forum list, shown as cover, name and a line
 * of detail.
 */
public abstract class ForumListFragment<T> extends Fragment {
    /**
     * The item class, passed to getList because T itself is erased at runtime.
     */
    private final Class<T> type;
    private BaseRecyclerAdapter<T> adapter;

    protected ForumListFragment(Class<T> type) {
        this.type = type;
    }

    /** The list's path and query under {@link ForumModel#HOST}. */
    protected abstract String path();

    protected abstract String cover(T item);

    protected abstract String name(T item);

    protected abstract String detail(T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with an empty list, so the RecyclerView has an adapter before any data arrives.
        adapter = new BaseRecyclerAdapter<T>(getContext(), R.layout.rv_item_forum, new ArrayList<T>()) {
            @Override
            protected void convert(CommonViewHolder holder, T item, int position) {
                ((ImageCacheView) holder.getView(R.id.ivCover)).setImageSrc(cover(item));
                holder.setText(R.id.tvName, name(item));
                holder.setText(R.id.tvInfo, detail(item));
            }
        };
        list.setAdapter(adapter);
        load();
        return list;
    }

    private void load() {
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<List<T>>() {
            @Override
            public List<T> process(Object cookie) throws IOException, RequestException {
                // path() is called inside the step, so a subclass reading its arguments or the
                // account id sees their values at fetch time.
                return ForumModel.getList(path(), type);
            }
        }).addNextStep(new TaskChain.NextStep<List<T>>() {
            @Override
            public Object process(List<T> items) {
                // Replaces the adapter's data rather than appending to it, then redraws every row.
                adapter.setData(items);
                adapter.notifyDataSetChanged();
                return null;
            }
        }).execute();
    }
}
