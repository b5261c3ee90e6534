/*
 * Points mall screen: handed the whole IntegralMallModel in a single callback.
 */
package com.veldavio.standard.module.me.view.inter;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.index.model.entity.IntegralMallModel;

public interface IIntegralMallView extends IView {
    void afterLoadIntegralMallData(IntegralMallModel model);
}
