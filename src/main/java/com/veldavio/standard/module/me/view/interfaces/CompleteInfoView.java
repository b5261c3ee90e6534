/*
 * One call hands over every tag choice as a TagModel; the save result comes with a success flag
 * and a message.
 */
package com.veldavio.standard.module.me.view.interfaces;

import com.veldavio.common.base.view.IView;
import com.veldavio.standard.module.me.model.entity.TagModel;

/**
 * The first-time profile: the tags to pick from, and the save's outcome.
 */
public interface CompleteInfoView extends IView {
    void showTags(TagModel tagModel);

    void onSaveResult(boolean result, String msg);
}
