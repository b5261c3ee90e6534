/*
 * RecyclerView row holder that looks up each child view by id once and remembers it for later
 * binds of the same row view.
 */
package com.veldavio.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holder of one RecyclerView row for {@link SimpleAdapter}; caches the views it finds.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // A holder stays with one itemView, so a cached view stays valid across rebinds. An id
        // that is not in the layout stores null and is searched again on the next call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: a V that does not match the view's real class fails with
        // ClassCastException where the caller assigns it.
        return (V) view;
    }

    public <V extends View> V findViewById(int id) {
        return getView(id);
    }

    public RecyclerViewHolder setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }

    public View getConvertView() {
        return itemView;
    }

    public View getItemView() {
        return itemView;
    }
}
