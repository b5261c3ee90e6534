/*
 * Lists the topic's tutorials from label/courses, each with its cover and read count; a tap opens
 * VideoDetailActivity with that tutorial's videoId.
 */
package com.veldavio.standard.module.index.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.standard.R;
import com.veldavio.standard.module.index.model.entity.LableCourseBean;

/**
 * The topic's "图文教程" tab: its picture tutorials; a tap opens the video the tutorial belongs to.
 */
public class TutorialFragment extends LableListFragment<LableCourseBean> {
    public TutorialFragment() {
        super("courses", LableCourseBean.class);
    }

    @Override
    protected void convert(CommonViewHolder holder, LableCourseBean item, final int position) {
        Glide.with(getContext()).load(item.getCoverPicture()).into((ImageView) holder.getView(R.id.ivCover));
        // For example, a readNum of 45 shows as "45人看过".
        holder.setText(R.id.tvReadNum, item.getReadNum() + "人看过");
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                // Looks the item up in items by the bound position; since items is only appended
                // to, this is the same item the row shows.
                intent.putExtra("videoId", items.get(position).getVideoId());
                startActivity(intent);
            }
        });
    }
}
