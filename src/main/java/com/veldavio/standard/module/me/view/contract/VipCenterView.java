/*
 * VIP center screen: one callback serves both outcomes of loading its profile.
 */
package com.veldavio.standard.module.me.view.contract;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.me.model.entity.VipCenterProfile;

public interface VipCenterView extends IView {
    /** profile is null when it could not be read. */
    void showVipCenterProfile(VipCenterProfile profile);
}
