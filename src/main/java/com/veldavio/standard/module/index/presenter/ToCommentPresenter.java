/*
 * Sends a comment with photos in two steps. The async step uploads each local photo to OSS in
 * order, joins their addresses with ";" into the request's picture, and posts the request as JSON
 * to its path. A failed upload stops that step before the post and passes null on. The next step
 * reads the reply and calls the post or video form of the view's callbacks.
 */
package com.veldavio.standard.module.index.presenter;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.index.model.entity.LeftDelitasBean;
import com.veldavio.standard.module.index.model.entity.RightDetilasBean;
import com.veldavio.standard.module.index.model.entity.VideoCommentRequest;
import com.veldavio.standard.module.index.view.inter.IToCommentView;
import com.veldavio.standard.util.AppContext;
import com.veldavio.standard.util.OssStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Uploads the picked photos to OSS, then posts the comment (a post's) or the work (a video's) to
 * the URL the request carries.
 */
public class ToCommentPresenter extends BasePresenter<IToCommentView> {

    public ToCommentPresenter(IToCommentView view) {
        attachView(view);
    }

    public void submitComment(final VideoCommentRequest request, final List<String> paths) {
        // Decided once, from the URL alone: a path such as ".../post/comment/" counts as a post,
        // and any other as a video work.
        final boolean isPost = request.getPath().contains("/post/");
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                StringBuilder pictures = new StringBuilder();
                for (String path : paths) {
                    // A key is fetched for each photo and used both for the upload and for the
                    // address stored in picture.
                    String objectKey = AppContext.getUploadDir();
                    try {
                        // putObject is the synchronous call, so each photo finishes uploading
                        // before the next one starts.
                        OssStorage.getClient().putObject(new PutObjectRequest("shifan", objectKey, path));
                    } catch (ClientException | ServiceException e) {
                        // null tells the next step that a photo did not upload.
                        return null;
                    }
                    // The separator goes only between entries: keys k1 and k2 give the prefix plus
                    // k1, then ";", then the prefix plus k2. With no photos, picture is left
                    // empty.
                    pictures.append(pictures.length() == 0 ? "" : ";").append("http://images.example/").append(objectKey);
                }
                // Set only after every upload has succeeded; a failed photo returns above, leaving
                // picture as it was.
                request.setPicture(pictures.toString());
                return HttpClient.postJson(request.getPath(), JsonUtil.toJson(request));
            }
        };
        TaskChain.NextStep<String> step2 = new TaskChain.NextStep<String>() {
            @Override
            public Object process(String result) {
                if (view == null) {
                    return null;
                }
                // Null is what step1 returns when an upload fails.
                if (result == null) {
                    view.uploadState(false);
                    return null;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // A refusal without errorMessage makes getString throw, which lands in the
                    // catch below and reaches the view as a success callback with null.
                    if (!json.getBoolean("resultStatus")) {
                        if (isPost) {
                            view.afterPostCommentFail(json.getString("errorMessage"));
                        } else {
                            view.postCommentFail(json.getString("errorMessage"));
                        }
                    } else if (isPost) {
                        view.afterPostComment(JsonUtil.fromJson(json.getString("resultData"), RightDetilasBean.CommentListBean.class));
                    } else {
                        view.postComment(JsonUtil.fromJson(json.getString("resultData"), LeftDelitasBean.PictureListBean.class));
                    }
                } catch (JSONException e) {
                    // Replies that cannot be parsed also take the success callbacks, with null, so
                    // views must handle a null comment.
                    if (isPost) {
                        view.afterPostComment(null);
                    } else {
                        view.postComment(null);
                    }
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
