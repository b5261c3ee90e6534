/*
 * Lets the topic screen receive its loaded banner data through the shared IView contract.
 */
package com.veldavio.standard.module.index.view.inter;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.index.model.entity.LableBannerBean;

/**
 * The topic page: its banner.
 */
public interface ILableView extends IView {
    void lodeBanner(LableBannerBean data);
}
