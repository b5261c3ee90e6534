package com.veldavio.standard.module.me.view.interfaces;

import com.veldavio.common.base.view.IView;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.module.me.model.entity.FocusAndFansProfile;

import java.util.List;

/**
 * The follow and fans screen: told the list it shows and how a follow change ended.
 */
public interface FocusAndFansView extends IView {
    void showList(List<FocusAndFansProfile> items);

    void onFollowResult(boolean result, String msg);

    void onCommonResult(CommonResult commonResult);
}
