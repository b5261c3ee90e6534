/*
 * Backs the post search screen with two TaskChain calls: one fetches the hot keyword list, the
 * other a page of posts for a keyword. Each search takes a fresh number from lastSearch before its
 * request leaves. It shows its result only if that number is still the latest, so a slow answer
 * cannot overwrite the result of a search started after it.
 */
package com.veldavio.standard.module.forum.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.forum.model.ForumModel;
import com.veldavio.standard.module.forum.model.entity.ForumPost;
import com.veldavio.standard.module.forum.view.contract.ForumPostView;
import com.veldavio.standard.module.search.model.entity.HotSearch;

import java.io.IOException;
import java.util.List;

/**
 * Post search: the hot keywords, and the posts whose name holds a keyword, a page at a time.
 */
public class ForumPostPresenter extends BasePresenter<ForumPostView> {
    /** The last search sent; an answer to an earlier one comes too late and is dropped. */
    private int lastSearch;

    public ForumPostPresenter(ForumPostView view) {
        attachView(view);
    }

    public void getHotSearch() {
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<List<HotSearch>>() {
            @Override
            public List<HotSearch> process(Object cookie) throws IOException, RequestException {
                // Hot keywords come back as one unpaged list and go straight to the view.
                return ForumModel.getList("post/hotSearch", HotSearch.class);
            }
        }).addNextStep(new TaskChain.NextStep<List<HotSearch>>() {
            @Override
            public Object process(List<HotSearch> hotSearches) {
                view.showHotSearches(hotSearches);
                return null;
            }
        }).execute();
    }

    public void searchPost(final String keyword, final int page) {
        // The number is taken before the request starts, so any later call raises lastSearch and
        // marks this one stale.
        final int search = ++lastSearch;
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<List<ForumPost>>() {
            @Override
            public List<ForumPost> process(Object cookie) throws IOException, RequestException {
                // The keyword is free text and is encoded before it enters the query. The page
                // number is an int and is appended as is.
                return ForumModel.getList("post/search?keyword=" + ForumModel.encode(keyword) + "&pageNo=" + page, ForumPost.class);
            }
        }).addNextStep(new TaskChain.NextStep<List<ForumPost>>() {
            @Override
            public Object process(List<ForumPost> posts) {
                // Example: searches 1 and 2 are sent and search 1 answers last. Its search is 1
                // while lastSearch is 2, so its posts are dropped.
                if (search == lastSearch) {
                    view.showSearchPosts(posts);
                }
                return null;
            }
        }).execute();
    }
}
