/*
 * Loads one page of an account's collected articles through CollectedArticleModel and hands the
 * list to an ArticleListView. loadArticles chains an AsyncStep that queries the model to a
 * NextStep that forwards the list to the view when one is attached. The NextStep is typed to take
 * a list of articles. A JSON parse failure is swallowed rather than thrown, so the view can
 * receive null instead of hearing of an error.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.CollectedArticleModel;
import com.veldavio.standard.module.me.view.callback.ArticleListView;
import com.veldavio.standard.module.standard.model.entity.Article;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 文章MVP-Presenter
 */
public class ArticleListPresenter extends BasePresenter<ArticleListView> {

    private CollectedArticleModel model;

    public ArticleListPresenter(ArticleListView view) {
        attachView(view);
        model = new CollectedArticleModel();
    }

    public void loadArticles(final int page,final int accountId) {
        AsyncStep step1 = new AsyncStep() {
            @Override
            public Object process(Object input) throws IOException, RequestException {
                List<Article> list = null;
                try {
                    // page and accountId are captured final by the step, so the values at call
                    // time are the ones sent.
                    list = model.getCollectedArticles(page,accountId);
                } catch (JSONException e) {
                    // a parse error leaves the list null
                } catch (IOException | RequestException e) {
                    throw e;
                }
                return list;
            }
        };

        NextStep step2 = new NextStep<List<Article>>() {
            @Override
            public Object process(List<Article> articleList) {
                if(view != null) {
                    // articleList is null after a parse error, so showArticles must accept null as
                    // well as an empty or full list.
                    view.showArticles(articleList);
                }
                return null;
            }
        };

        // A new chain per call means overlapping loads for different pages are not ordered against
        // each other here.
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
