/*
 * Contract for the standards screen: showStandardData delivers the first load with categories,
 * articles and ads, and showArticleList delivers each further page of articles to append.
 */
package com.veldavio.standard.module.standard.view.contract;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.standard.model.entity.Article;
import com.veldavio.standard.module.standard.model.entity.StandardModel;

import java.util.List;

public interface StandardDataView extends MvpView {

    void showStandardData(StandardModel standardModel, boolean withCategory);

    void showArticleList(List<Article> articleList);
}
