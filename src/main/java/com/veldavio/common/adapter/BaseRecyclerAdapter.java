/*
 * Narrows SimpleAdapter so that subclasses bind rows through CommonViewHolder. onCreateViewHolder
 * always builds a CommonViewHolder, and the final RecyclerViewHolder overload of convert casts the
 * holder back and forwards to the CommonViewHolder overload. The remaining methods are other names
 * for setting data, removing a row and redrawing.
 */
package com.veldavio.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * {@link SimpleAdapter} whose rows are bound through a {@link CommonViewHolder}.
 */
public abstract class BaseRecyclerAdapter<T> extends SimpleAdapter<T> {

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    protected abstract void convert(CommonViewHolder holder, T item, int position);

    @Override
    protected final void convert(RecyclerViewHolder holder, T item, int position) {
        // The cast holds because this class's onCreateViewHolder creates only CommonViewHolder
        // instances.
        convert((CommonViewHolder) holder, item, position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public void setDataList(List<T> data) {
        setData(data);
    }

    public void removeAt(int index) {
        // Changes only the list; the RecyclerView is not told, so refresh or notifyDataChanged
        // must follow.
        data.remove(index);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
