/*
 * Prize list screen: handed the rows of the user's prizes in a single call.
 */
package com.veldavio.standard.module.me.view.iview;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.me.model.entity.MyPrizeProfile;

import java.util.List;

public interface MyPrizeView extends IView {
    void showPrizeList(List<MyPrizeProfile> rows);
}
