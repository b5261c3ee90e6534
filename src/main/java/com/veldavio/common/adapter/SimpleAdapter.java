/*
 * Base RecyclerView adapter whose rows all inflate the one layoutId. onBindViewHolder hands each
 * row's item and a position to the subclass's convert. The list is held by reference, and setData
 * and setDatas only replace that reference, so the caller must notify the adapter afterward.
 */
package com.veldavio.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter: one layout per row, bound by {@link #convert}. The position handed to
 * convert is the row's position in the RecyclerView, so inside an IRecyclerView it is the data
 * index plus 2 (refresh header and header container come first).
 */
public abstract class SimpleAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected Context context;
    protected List<T> data;
    protected final int layoutId;

    public SimpleAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    protected abstract void convert(RecyclerViewHolder holder, T item, int position);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Inside an IRecyclerView getAdapterPosition reports the wrapper's position, so data index
        // 0 arrives as 2. NO_POSITION falls back to the plain index. The item itself is always
        // read with position, the index into data.
        int adapterPosition = holder.getAdapterPosition();
        convert(holder, data.get(position), adapterPosition == RecyclerView.NO_POSITION ? position : adapterPosition);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never asked to read from it.
        return data == null ? 0 : data.size();
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    public void setDatas(List<T> data) {
        setData(data);
    }

    public List<T> getDatas() {
        return data;
    }
}
