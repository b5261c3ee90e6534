/*
 * Searches recipe videos by keyword and page in a TaskChain. A result is shown only when no newer
 * search has started since, which the counter in lastSearch tracks.
 */
package com.veldavio.standard.module.forum.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.forum.model.ForumModel;
import com.veldavio.standard.module.forum.model.entity.DinnerVideo;
import com.veldavio.standard.module.forum.view.iview.SelectMenuView;

import java.io.IOException;
import java.util.List;

/**
 * The recipe videos a dinner card can link to, searched by name a page at a time.
 */
public class SelectMenuPresenter extends BasePresenter<SelectMenuView> {
    /** The last search sent; an answer to an earlier one comes too late and is dropped. */
    private int lastSearch;

    public SelectMenuPresenter(SelectMenuView view) {
        attachView(view);
    }

    public void searchVideos(final String keyword, final int pageNo) {
        // Taken before the request leaves, so a later call raises lastSearch and marks this one
        // stale.
        final int search = ++lastSearch;
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<List<DinnerVideo>>() {
            @Override
            public List<DinnerVideo> process(Object cookie) throws IOException, RequestException {
                // The keyword is encoded for the query string; pageNo is appended as an int.
                return ForumModel.getList("video/search?keyword=" + ForumModel.encode(keyword) + "&pageNo=" + pageNo, DinnerVideo.class);
            }
        }).addNextStep(new TaskChain.NextStep<List<DinnerVideo>>() {
            @Override
            public Object process(List<DinnerVideo> videos) {
                // Only the newest search reaches showVideos. An older one that finishes late is
                // ignored, so a page from an earlier keyword cannot replace the current one.
                if (search == lastSearch) {
                    view.showVideos(videos);
                }
                return null;
            }
        }).execute();
    }
}
