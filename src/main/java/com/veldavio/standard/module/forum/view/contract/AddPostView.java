/*
 * Callbacks for the post editor. AddPostPresenter sends the category list to showPostTypes, each
 * upload outcome to onPhotoUploaded, and the final answer with the filled request to
 * onPostPublished.
 */
package com.veldavio.standard.module.forum.view.contract;

import com.veldavio.common.base.view.IView;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.module.forum.model.entity.PostRequest;
import com.veldavio.standard.module.forum.model.entity.PostType;

import java.util.List;

public interface AddPostView extends IView {
    void showPostTypes(List<PostType> types);

    void onAddPostResult(boolean isSuccess, String msg);

    /** Once for each picture: true when it is stored, false when the upload failed. */
    void onPhotoUploaded(boolean isSuccess);

    /** The post's answer; resultData is the new post's id. */
    void onPostPublished(CommonResult commonResult, PostRequest postRequest);
}
