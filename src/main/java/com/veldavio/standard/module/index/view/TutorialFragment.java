package com.veldavio.standard.module.index.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.BaseRecyclerAdapter;
import com.veldavio.common.adapter.CommonViewHolder;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.R;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.index.model.entity.LableCourseBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The topic's "图文教程" tab: its picture tutorials two by two, page by page as the list reaches its end;
 * a tap opens the video the tutorial belongs to.
 */
public class TutorialFragment extends Fragment {
    private final List<LableCourseBean> courses = new ArrayList<>();
    private BaseRecyclerAdapter<LableCourseBean> adapter;
    private int pageNo = 1;
    private boolean loading;
    private boolean isEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_lable_list, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new BaseRecyclerAdapter<LableCourseBean>(getContext(), R.layout.rv_item_lable_video, courses) {
            @Override
            protected void convert(CommonViewHolder holder, LableCourseBean item, final int position) {
                Glide.with(getContext()).load(item.getCoverPicture()).into((ImageView) holder.getView(R.id.ivCover));
                holder.setText(R.id.tvReadNum, item.getReadNum() + "人看过");
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                        intent.putExtra("videoId", courses.get(position).getVideoId());
                        startActivity(intent);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!view.canScrollVertically(1) && !loading && !isEnd) {
                    load(++pageNo);
                }
            }
        });
        load(pageNo);
        return recyclerView;
    }

    private void load(final int page) {
        loading = true;
        final String categoryId = ChannelUtils.getInstance().getString("categoryId", "0");
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                String result = HttpClient.get(String.format("https://api.company.example/app/v1/label/courses?categoryId=%s&pageNo=%s", categoryId, page));
                try {
                    JSONObject json = new JSONObject(result);
                    return json.getBoolean("resultStatus")
                            ? JsonUtil.parseList(json.getString("resultData"), LableCourseBean.class) : null;
                } catch (JSONException e) {
                    return null;
                }
            }
        };
        TaskChain.NextStep<List<LableCourseBean>> step2 = new TaskChain.NextStep<List<LableCourseBean>>() {
            @Override
            public Object process(List<LableCourseBean> list) {
                loading = false;
                isEnd = list == null || list.isEmpty();
                if (!isEnd) {
                    courses.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start2();
    }
}
