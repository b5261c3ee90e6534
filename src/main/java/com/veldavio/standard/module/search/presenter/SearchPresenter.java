/*
 * Runs search requests for a SearchVideoView through two-step TaskChains. The first step calls
 * SearchModel, and the second hands its result to the view. Both methods share that shape; only
 * the model call and the view callback differ. A JSON parse failure yields a null list, so the
 * view must accept null.
 */
package com.veldavio.standard.module.search.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.forum.model.entity.RecommendVideo;
import com.veldavio.standard.module.index.model.SearchModel;
import com.veldavio.standard.module.search.model.entity.HotSearch;
import com.veldavio.standard.module.search.view.iview.SearchVideoView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Hot keywords and page-by-page video matches for SearchVideoView.
 */
public class SearchPresenter extends BasePresenter<SearchVideoView> {
    private SearchModel model;

    /**
     * The view is attached before any request, so the delivery steps find it set.
     */
    public SearchPresenter(SearchVideoView view) {
        attachView(view);
        model = new SearchModel();
    }

    public void loadHotSearch() {
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                try {
                    // IOException and RequestException are thrown on to TaskChain; only
                    // JSONException turns into a null result.
                    return model.loadHotSearch();
                } catch (JSONException e) {
                    return null;
                }
            }
        };
        // The type argument fixes how step2 reads step1's Object result, so it must match what
        // loadHotSearch returns.
        TaskChain.NextStep<List<HotSearch>> step2 = new TaskChain.NextStep<List<HotSearch>>() {
            @Override
            public Object process(List<HotSearch> list) {
                // Skips delivery if no view is attached when the result arrives.
                if (view != null) {
                    view.showHotSearchList(list);
                }
                return null;
            }
        };
        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }

    /**
     * keyword and page are final because the anonymous step captures them.
     */
    public void search(final String keyword, final int page) {
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                try {
                    // A malformed reply gives null here, which reaches showSearchResult as a null
                    // list.
                    return model.search(keyword, page);
                } catch (JSONException e) {
                    return null;
                }
            }
        };
        TaskChain.NextStep<List<RecommendVideo>> step2 = new TaskChain.NextStep<List<RecommendVideo>>() {
            @Override
            public Object process(List<RecommendVideo> list) {
                if (view != null) {
                    view.showSearchResult(list);
                }
                return null;
            }
        };
        new TaskChain().addAsyncStep(step1).addNextStep(step2).execute();
    }
}
