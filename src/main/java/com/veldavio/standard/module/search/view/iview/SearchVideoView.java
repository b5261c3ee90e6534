/*
 * Screen that SearchPresenter feeds with video matches and hot keywords; either list can be null
 * when a reply cannot be parsed.
 */
package com.veldavio.standard.module.search.view.iview;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.forum.model.entity.RecommendVideo;
import com.veldavio.standard.module.search.model.entity.HotSearch;

import java.util.List;

/**
 * 视频检索MVP-view
 */
public interface SearchVideoView extends IView {

    void showSearchResult(List<RecommendVideo> list);

    void showSuggest(List<String> list);

    void showHotSearchList(List<HotSearch> list);
}
