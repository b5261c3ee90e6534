/*
 * Screen-side callbacks for the nutrition calculator's dish list and for dish removal.
 */
package com.veldavio.standard.module.index.view.inter;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.index.model.entity.NutritionBean;

import java.util.List;

/**
 * The nutrition calculator: the dishes (null when there are none) and the result of removing one.
 */
public interface INutritiveView extends IView {
    void lodeNutritive(List<NutritionBean> data);

    /**
     * position is passed back so the screen can find the row the removal concerned.
     */
    void deleteNutrition(boolean state, String errorMassage, int position);
}
