/*
 * Two independent TaskChain calls serve the post editor. getPostTypes fetches the category list
 * from post/types and hands it to showPostTypes. addPost uploads the pictures through
 * PictureUploader with the view as progress listener, fills the request's picture fields from the
 * returned URLs and posts it to post/add. It then passes the answer and the filled request to
 * onPostPublished.
 */
package com.veldavio.standard.module.forum.presenter;

import android.text.TextUtils;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.ProcessException;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.forum.model.ForumModel;
import com.veldavio.standard.module.forum.model.entity.PostRequest;
import com.veldavio.standard.module.forum.model.entity.PostType;
import com.veldavio.standard.module.forum.view.contract.AddPostView;

import java.io.IOException;
import java.util.List;

/**
 * The post categories, and publishing a post: its pictures, the cover first, then the post.
 */
public class AddPostPresenter extends BasePresenter<AddPostView> {

    public AddPostPresenter(AddPostView view) {
        attachView(view);
    }

    public void getPostTypes() {
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<List<PostType>>() {
            @Override
            public List<PostType> process(Object cookie) throws IOException, RequestException {
                // The whole category list comes in one request, with no paging.
                return ForumModel.getList("post/types", PostType.class);
            }
        }).addNextStep(new TaskChain.NextStep<List<PostType>>() {
            @Override
            public Object process(List<PostType> types) {
                view.showPostTypes(types);
                return null;
            }
        }).execute();
    }

    public void addPost(final PostRequest request, final List<String> paths) {
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object cookie) throws IOException, RequestException, ProcessException {
                List<String> urls = PictureUploader.upload(paths, view::onPhotoUploaded);
                // Needs at least one path, since get(0) on an empty URL list throws.
                request.setCoverPicture(urls.get(0));
                // URLs a, b, c give detail "b;c", and a lone picture leaves detail empty because
                // subList(1, 1) has nothing in it.
                request.setDetailPicture(TextUtils.join(";", urls.subList(1, urls.size())));
                return ForumModel.post("post/add", request);
            }
        }).addNextStep(new TaskChain.NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                // The request is passed back too, so the screen sees the picture fields exactly as
                // they were sent.
                view.onPostPublished(result, request);
                return null;
            }
        }).execute();
    }
}
