/*
 * Contract through which a presenter hands a list of articles to the view that shows them.
 */
package com.veldavio.standard.module.standard.view.contract;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.standard.model.entity.Article;

import java.util.List;

/**
 * Description：食品百科列表
 */
public interface ArticleListView extends MvpView {

    void showArticles(List<Article> articles);
}
