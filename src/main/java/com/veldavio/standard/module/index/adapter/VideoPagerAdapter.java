/*
 * Binds each short-video bean to a page that holds a cover image over a DiyVideoView: Glide loads
 * the cover, the cover is made fully opaque, and the video view gets the bean's URL. The list is
 * kept by reference, so changes its owner makes appear only after the adapter is notified.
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
import com.veldavio.standard.module.index.model.entity.LableShortVideoBean;
import com.veldavio.standard.widget.DiyVideoView;

import java.util.List;

/**
 * One full-screen page a short video: its cover over the video view, and the play icon.
 */
public class VideoPagerAdapter extends RecyclerView.Adapter<VideoPagerAdapter.ViewHolder> {
    private final Context context;
    private final List<LableShortVideoBean> videos;

    public VideoPagerAdapter(Context context, List<LableShortVideoBean> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_pager, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LableShortVideoBean video = videos.get(position);
        Glide.with(context).load(video.getCoverPicture()).into(holder.cover);
        // Resets alpha on every bind, so a recycled page whose cover was left faded starts with
        // its cover showing again.
        holder.cover.setAlpha(1.0f);
        holder.videoView.setVideoPath(video.getVideoUrl());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final DiyVideoView videoView;

        ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.ivVideo);
            // The id ivVideo belongs to the cover image, not to the video view.
            videoView = (DiyVideoView) itemView.findViewById(R.id.video_view);
        }
    }
}
