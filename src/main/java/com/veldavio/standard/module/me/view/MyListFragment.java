/*
 * Base for message-style lists: a subclass names the list, and the presenter loads it page by page
 * for the cached account. showMessages fills one list that the adapter draws. The page field ties
 * the calls together. onRefresh sets it to 1, and showMessages then replaces the rows. onLoadMore
 * raises it, and showMessages appends, marking the end when a later page comes back empty.
 */
package com.veldavio.standard.module.me.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.adapter.RecyclerViewHolder;
import com.veldavio.common.adapter.SimpleAdapter;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.DataCache;
import com.veldavio.standard.R;
import com.veldavio.standard.module.me.model.entity.Message;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.presenter.MessagePresenter;
import com.veldavio.standard.module.me.view.callback.MessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of ThreeTabActivity: one list of mine, named by its endpoint, in the rows of my
 * messages; pull to refresh, scroll to load the next page.
 */
public abstract class MyListFragment extends Fragment implements MessageView, OnRefreshListener, OnLoadMoreListener {
    private MessagePresenter presenter;
    private IRecyclerView recyclerView;
    private LoadMoreFooterView footerView;
    private View noDataLayout;
    private SimpleAdapter<Message> adapter;
    private final List<Message> messages = new ArrayList<>();
    /**
     * Last page asked for, starting at 1; showMessages reads it to choose between replacing and
     * appending.
     */
    private int page = 1;
    private int accountId;

    /**
     * The name goes in the arguments Bundle rather than a field, so it is still there when Android
     * recreates the fragment.
     */
    protected MyListFragment(String listName) {
        Bundle arguments = new Bundle();
        arguments.putString("listName", listName);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common, container, false);
        presenter = new MessagePresenter(this, getArguments().getString("listName"));
        UserProfile userProfile = DataCache.getInstance().getObject("userProfile", UserProfile.class);
        // With no cached profile, the list is asked for account 0.
        accountId = userProfile == null ? 0 : userProfile.getAccountId();
        noDataLayout = view.findViewById(R.id.llNoData);
        ((TextView) noDataLayout.findViewById(R.id.tvTips)).setText("暂无内容");
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        // Each row shows the sender's avatar and nickname, the reply with its time, and the
        // comment content.
        adapter = new SimpleAdapter<Message>(getActivity(), R.layout.rv_item_my_message, messages) {
            @Override
            protected void convert(RecyclerViewHolder holder, Message message, int position) {
                Glide.with(getActivity()).load(message.getAvatar()).into((ImageView) holder.getView(R.id.ivAvatar));
                holder.setText(R.id.tvNickname, message.getNickname());
                holder.setText(R.id.tvTime, message.getReplyTime());
                holder.setText(R.id.tvContent, message.getReplyContent());
                holder.setText(R.id.tvLastComment, message.getCommentContent());
            }
        };
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        // The first page loads as soon as the view is built; its result comes back through
        // showMessages.
        presenter.loadMessages(page, accountId);
        return view;
    }

    @Override
    public void onRefresh() {
        // Hides the footer so an earlier end or loading state does not linger while page 1
        // reloads.
        footerView.setStatus(LoadMoreFooterView.Status.GONE);
        page = 1;
        presenter.loadMessages(page, accountId);
    }

    @Override
    public void onLoadMore() {
        // Stops paging past an empty list, and when the footer reports it cannot load more.
        if (footerView.canLoadMore() && !messages.isEmpty()) {
            footerView.setStatus(LoadMoreFooterView.Status.LOADING);
            page++;
            presenter.loadMessages(page, accountId);
        }
    }

    @Override
    public void showMessages(List<Message> list) {
        // Page 1 comes from the first load or a refresh, so this stops the pull spinner and drops
        // the old rows before adding.
        if (page == 1) {
            recyclerView.setRefreshing(false);
            messages.clear();
        }
        // THE_END is set only when a later page is empty: page 3 with an empty list ends paging,
        // while an empty page 1 just hides the footer and shows the empty layout.
        footerView.setStatus(page > 1 && CollectionUtils.isEmpty(list) ? LoadMoreFooterView.Status.THE_END
                : LoadMoreFooterView.Status.GONE);
        if (list != null) {
            messages.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // The empty layout and the list swap on the total row count, not on this page's size.
        noDataLayout.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showCount(Integer count) {
    }
}
