/*
 * Lists the topic's short videos from label/shortVideos, each row showing its cover and play
 * count. A tap opens VideoActivity with the whole loaded list and the index that was tapped.
 */
package com.veldavio.standard.module.index.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.standard.R;
import com.veldavio.standard.module.index.model.entity.LableShortVideoBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The topic's "短视频" tab: its short videos; a tap opens the pager at that video.
 */
public class ShortVideoFragment extends LableListFragment<LableShortVideoBean> {
    public ShortVideoFragment() {
        super("shortVideos", LableShortVideoBean.class);
    }

    @Override
    protected void convert(CommonViewHolder holder, LableShortVideoBean item, final int position) {
        Glide.with(getContext()).load(item.getCoverPicture()).into((ImageView) holder.getView(R.id.ivCover));
        // For example, a readNum of 120 shows as "120次播放".
        holder.setText(R.id.tvReadNum, item.getReadNum() + "次播放");
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("position", position);
                // A fresh ArrayList copy, which is Serializable, so pages appended to items later
                // do not change what the pager received; position indexes into this copy.
                intent.putExtra("shortVideo", (Serializable) new ArrayList<>(items));
                startActivity(intent);
            }
        });
    }
}
