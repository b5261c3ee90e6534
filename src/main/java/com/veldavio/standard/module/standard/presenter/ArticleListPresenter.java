/*
 * Loads one page of a category's articles from StandardApi in a two-step TaskChain and passes the
 * resulting list to the attached ArticleListView.
 */
package com.veldavio.standard.module.standard.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.standard.model.StandardApi;
import com.veldavio.standard.module.standard.model.entity.Article;
import com.veldavio.standard.module.standard.view.contract.ArticleListView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * 文章列表
 */
public class ArticleListPresenter extends BasePresenter<ArticleListView> {

    boolean loading = false;

    /**
     * Created in the constructor and shared by every load started from this presenter.
     */
    private StandardApi articleModel;

    public ArticleListPresenter(ArticleListView view) {
        attachView(view);
        articleModel = new StandardApi();
    }


    public void loadArticles(int categoryId, int pageNo) {
        // Fetch step: a JSONException is dropped and yields a null list, while IOException and
        // RequestException are rethrown without any loading indicator being hidden here.
        TaskChain.AsyncStep<List<Article>> step = new TaskChain.AsyncStep<List<Article>>() {

            @Override
            public List<Article> process(Object input) throws IOException, RequestException {
                List<Article> articles = null;

                try {
                    // categoryId and pageNo are passed to getCategoryArticles unchanged, with no
                    // range check in this class.
                    articles = articleModel.getCategoryArticles(categoryId, pageNo);
                } catch (JSONException e) {
                } catch (IOException | RequestException e) {
                    throw e;
                }

                return articles;
            }
        };
        // Delivers the list, possibly null, only while a view is attached.
        TaskChain.NextStep<List<Article>> step2 = new TaskChain.NextStep<List<Article>>() {
            @Override
            public Object process(List<Article> articles) {
                if (view != null) {
                    view.showArticles(articles);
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
