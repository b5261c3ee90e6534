/*
 * Screen side of ForumPostPresenter, which calls it with the hot keywords and with the newest page
 * of search results.
 */
package com.veldavio.standard.module.forum.view.contract;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.forum.model.entity.ForumPost;
import com.veldavio.standard.module.search.model.entity.HotSearch;

import java.util.List;

public interface ForumPostView extends IView {
    void showSearchPosts(List<ForumPost> posts);

    void showHotSearches(List<HotSearch> hotSearches);

    void showKeywords(List<String> keywords);
}
