package com.veldavio.standard.module.standard.view.contract;

import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.standard.base.activity.MvpView;

public interface AppVersionView extends MvpView {

    /**
     * Shows the version information that was fetched.
     */
    void showVersion(AppVersionInfo version);

    /**
     * Called with whether the device information was reported.
     */
    void showDeviceInfoReported(boolean success);
}
