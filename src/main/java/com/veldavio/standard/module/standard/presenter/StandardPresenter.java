/*
 * Loads the standard home data and further pages of articles from StandardApi, each through a
 * two-step TaskChain that ends in a call on the attached StandardDataView. The package-private
 * loading flag belongs to the home load: it is set false when that fetch throws, set true just
 * before the data goes to the view, and passed to the view as the second argument.
 */
package com.veldavio.standard.module.standard.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.standard.model.StandardApi;
import com.veldavio.standard.module.standard.model.entity.Article;
import com.veldavio.standard.module.standard.model.entity.StandardModel;
import com.veldavio.standard.module.standard.view.contract.StandardDataView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 文档
 */
public class StandardPresenter extends BasePresenter<StandardDataView> {

    /**
     * Passed to showStandardData; because it is set true right before that call, the view always
     * receives true there.
     */
    boolean loading = false;

    private StandardApi model;

    public StandardPresenter(StandardDataView view) {
        attachView(view);
        model = new StandardApi();
    }

    public void loadStandard() {
        TaskChain.AsyncStep<StandardModel> step = new TaskChain.AsyncStep<StandardModel>() {

            @Override
            public StandardModel process(Object input) throws IOException, RequestException {
                StandardModel standardModel = null;

                try {
                    // A JSONException leaves loading unchanged and makes the step return null.
                    standardModel = model.getStandardHome();
                } catch (JSONException e) {
                } catch (IOException | RequestException e) {
                    // A failure resets the flag before the exception is rethrown; the loading
                    // indicator is not hidden here.
                    loading = false;
                    throw e;
                }

                return standardModel;
            }
        };

        TaskChain.NextStep<StandardModel> step2 = new TaskChain.NextStep<StandardModel>() {
            @Override
            public Object process(StandardModel standardModel) {
                if (view != null) {
                    loading = true;
                    view.showStandardData(standardModel, loading);
                }
                return null;
            }
        };

        new TaskChain()
                .addStep(step)
                .addStep(step2)
                .start();
    }

    // 查询更多文章
    public void loadArticles(int page) {
        // Fetches one page of articles with no category. A JSONException gives a null list, and
        // the loading flag is not touched by this load.
        TaskChain.AsyncStep<List<Article>> step = new TaskChain.AsyncStep<List<Article>>() {

            @Override
            public List<Article> process(Object input) throws IOException, RequestException {
                List<Article> articles = null;

                try {
                    articles = model.getArticles(page);
                } catch (JSONException e) {
                } catch (IOException | RequestException e) {
                    throw e;
                }

                return articles;
            }
        };
        TaskChain.NextStep<List<Article>> step2 = new TaskChain.NextStep<List<Article>>() {
            @Override
            public Object process(List<Article> articles) {
                if (view != null) {
                    // The list, possibly null, reaches the view only while one is attached.
                    view.showArticleList(articles);
                }
                return null;
            }
        };

        new TaskChain()
                .addStep(step)
                .addStep(step2)
                .start();
    }



}
