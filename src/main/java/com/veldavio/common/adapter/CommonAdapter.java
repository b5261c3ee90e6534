/*
 * Base adapter for ListView and GridView rows that all share one layout. getView gets a holder
 * from ViewHolder.get, then hands it and the row's item to the subclass's convert. setData only
 * swaps the list reference, so the caller must call notifyDataSetChanged afterward.
 */
package com.veldavio.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView adapter: one layout per row, bound by {@link #convert}.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;
    private final int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item);

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getView or getItem for a row.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder tagged on a recycled convertView, or else inflates layoutId into a new
        // one.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
