/*
 * Adds no behavior to RecyclerViewHolder. It is the type BaseRecyclerAdapter creates, so its
 * subclasses' convert receives this class.
 */
package com.veldavio.common.adapter;

import android.view.View;

/**
 * Row holder of {@link BaseRecyclerAdapter}: the same holder as {@link RecyclerViewHolder}.
 */
public class CommonViewHolder extends RecyclerViewHolder {
    public CommonViewHolder(View itemView) {
        super(itemView);
    }
}
