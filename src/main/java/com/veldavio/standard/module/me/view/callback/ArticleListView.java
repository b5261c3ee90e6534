/*
 * View callback that a presenter calls with a loaded list of Article entities to display.
 */
package com.veldavio.standard.module.me.view.callback;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.standard.model.entity.Article;

import java.util.List;

public interface ArticleListView extends MvpView {

    void showArticles(List<Article> articles);

}
