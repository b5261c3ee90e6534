/*
 * Shows picked photo paths in a RecyclerView row, turns the ADD_PHOTO entry into an add tile, and
 * sends taps to one listener. The owner supplies the list with setData and the listener with
 * setClickListener. Each tap reports the holder's current adapter position, so the owner maps that
 * index back to its own list.
 */
package com.veldavio.standard.module.index.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldavio.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos picked for a comment, in a row; the entry "ADD_PHOTO" is the tile that adds more.
 */
public class PostPhotoAdapter extends RecyclerView.Adapter<PostPhotoAdapter.ViewHolder> {
    private static final String ADD_PHOTO = "ADD_PHOTO";
    private final Context context;
    private List<String> data = new ArrayList<>();
    /**
     * May stay null; taps are then ignored.
     */
    private onClickLisenter listener;

    public interface onClickLisenter {
        void setPhotoClick(int position);

        void setDeleteClikc(int position);
    }

    public PostPhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and does not notify, so changes show only
     * after the caller notifies the adapter; before any call the list is empty and getItemCount is
     * 0.
     */
    public void setData(List<String> data) {
        this.data = data;
    }

    public void setClickListener(onClickLisenter listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_item_post_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String path = data.get(position);
        // Both branches set the image and the delete icon's visibility, so a recycled row never
        // keeps the previous entry's state; the add tile hides its delete icon, so delete taps
        // come only from real photos.
        if (ADD_PHOTO.equals(path)) {
            holder.photo.setImageResource(R.drawable.icon_add_photo);
            holder.delete.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(new File(path)).into(holder.photo);
            holder.delete.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind and read getAdapterPosition at tap time, so the
        // index reported after items move is the current one; it can be RecyclerView.NO_POSITION
        // (-1) while a layout change is pending.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.setPhotoClick(holder.getAdapterPosition());
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.setDeleteClikc(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.ivPhoto);
            delete = (ImageView) itemView.findViewById(R.id.ivDelete);
        }
    }
}
