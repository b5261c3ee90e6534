/*
 * View callback through which a presenter hands over a list of GoodFood entities for display.
 */
package com.veldavio.standard.module.me.view.callback;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.me.model.entity.GoodFood;

import java.util.List;

public interface GoodFoodListView extends MvpView {

    void showGoodFoods(List<GoodFood> goodFoods);

}
