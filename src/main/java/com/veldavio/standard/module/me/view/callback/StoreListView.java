/*
 * View callback through which a presenter delivers a list of Store entities for display.
 */
package com.veldavio.standard.module.me.view.callback;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.me.model.entity.Store;

import java.util.List;

public interface StoreListView extends MvpView {

    void showStores(List<Store> stores);

}
