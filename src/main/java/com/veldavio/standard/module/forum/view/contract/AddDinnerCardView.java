/*
 * Callbacks AddDinnerCardPresenter uses while publishing: one onPhotoUploaded per picture, then
 * onAddCardResult with the server's answer and the filled request.
 */
package com.veldavio.standard.module.forum.view.contract;

import com.veldavio.common.base.view.IView;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.module.forum.model.entity.DinnerCardRequest;

public interface AddDinnerCardView extends IView {
    void onPublishResult(boolean result, String msg);

    /** Once for each picture: true when it is stored, false when the upload failed. */
    void onPhotoUploaded(boolean flag);

    /** The card's answer; resultData is the new card's id. */
    void onAddCardResult(CommonResult commonResult, DinnerCardRequest cardRequest);
}
