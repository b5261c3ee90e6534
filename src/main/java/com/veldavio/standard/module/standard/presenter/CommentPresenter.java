/*
 * Posts comments on articles, optionally with pictures. Without pictures, a two-step TaskChain
 * calls ArticleApi.addComment and hands the returned id to the ArticleStatusView. With pictures, a
 * background thread decodes each path and saves each decoded bitmap under a .jpg file name, then
 * calls uploadPictures, which starts one OSS resumable upload per saved file. The success callback
 * that completes the set joins the URLs with semicolons, sets them on the request and posts the
 * comment. The uploadFailed field is shared between the upload loop and the failure callbacks, and
 * showUploadResult reports each upload's outcome.
 */
package com.veldavio.standard.module.standard.presenter;

import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.FileUtils;
import com.veldavio.standard.base.config.AppConstants;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.standard.model.ArticleApi;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;
import com.veldavio.standard.module.standard.view.contract.ArticleStatusView;
import com.veldavio.standard.util.AppContext;
import com.veldavio.standard.util.BitmapUtils;
import com.veldavio.standard.util.OssStorage;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 评论
 */
public class CommentPresenter extends BasePresenter<ArticleStatusView> {

    private static final String TAG = CommentPresenter.class.getSimpleName();

    /**
     * The single ArticleApi, used both by the chain steps and by the upload success callback that
     * posts the comment.
     */
    private ArticleApi model;

    public CommentPresenter(ArticleStatusView view) {
        attachView(view);
        model = new ArticleApi();
    }


    // 发表评论
    public void submitComment(CommentRequest request) {
        // Same flow as a plain comment post, but the returned id goes to showCommentPosted.
        TaskChain.AsyncStep<Integer> step = new TaskChain.AsyncStep<Integer>() {

            @Override
            public Integer process(Object input) throws IOException, RequestException {
                Integer commentId = null;

                try {
                    commentId = model.addComment(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException | RequestException e) {
                    e.printStackTrace();
                    // Hide the loading indicator before rethrowing; a throwing step yields no
                    // id.
                    hideLoadingOnMainThread();
                    throw e;
                }

                return commentId;
            }
        };
        // Passes the id, or null after a JSON error, to the view if one is attached.
        TaskChain.NextStep<Integer> step2 = new TaskChain.NextStep<Integer>() {
            @Override
            public Object process(Integer result) {
                if (view != null) {
                    view.showCommentPosted(result);
                }

                return null;
            }
        };

        new TaskChain()
                .addStep(step)
                .addStep(step2)
                .start();
    }

    // 发表评论
    public void submitCommentWithPictures(final CommentRequest request, final List<String> pictures) {
        // A list that CollectionUtils.isEmpty reports as empty takes the chain path below, and the
        // request is sent with no picture set by this method.
        if (!CollectionUtils.isEmpty(pictures)) {
            // Filled only on the worker thread, and that same thread then passes it to
            // uploadPictures, so writing and reading never overlap.
            final List<String> savedPaths = new ArrayList<>();

            // Decoding and saving run off the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : pictures) {
                        // A path that decodes to null is skipped, so savedPaths can end up shorter
                        // than pictures.
                        Bitmap bitmap = BitmapUtils.decodeBitmap(path, 720, 1280);
                        if (bitmap != null) {
                            // The file name is the time in milliseconds, an underscore and the
                            // count of files saved so far, so the first and second saved files end
                            // in _0.jpg and _1.jpg even when the clock reading is the same.
                            String savedPath = FileUtils.saveBitmap(bitmap, AppConstants.PICTURE_DIR + "temp",
                                    System.currentTimeMillis() + "_" + savedPaths.size() + ".jpg");
                            savedPaths.add(savedPath);
                        }
                    }

                    // Called on the worker thread only after every path has been tried, so the
                    // uploads are also started off the main thread.
                    uploadPictures(request, savedPaths);
                }
            });
            thread.start();
        } else {

            // No pictures: unlike submitComment, a JSONException here is wrapped in an
            // IOException, and both failure paths hide the loading indicator before throwing.
            TaskChain.AsyncStep<Integer> step = new TaskChain.AsyncStep<Integer>() {

                @Override
                public Integer process(Object input) throws IOException, RequestException {
                    Integer commentId = null;

                    try {
                        commentId = model.addComment(request);
                    } catch (JSONException e) {
                        hideLoadingOnMainThread();
                        throw new IOException(e);
                    } catch (IOException | RequestException e) {
                        hideLoadingOnMainThread();
                        throw e;
                    }

                    return commentId;
                }
            };
            TaskChain.NextStep<Integer> step2 = new TaskChain.NextStep<Integer>() {
                @Override
                public Object process(Integer result) {
                    if (view != null) {
                        view.showCommentPosted(result);
                    }

                    return null;
                }
            };

            new TaskChain()
                    .addStep(step)
                    .addStep(step2)
                    .start();
        }
    }

    /**
     * Set by a failure callback and checked after each upload is started, so no further uploads
     * start once a failure has been seen; reset when checked and at each post.
     */
    private boolean uploadFailed = false;

    /**
     * Starts one resumable upload per path into AppContext.getUploadDir and leaves the rest to the
     * callbacks. The comment is posted from inside the success callback that brings the URL count
     * up to pictures.size(), so the post runs on whatever thread that callback uses.
     */
    public void uploadPictures(final CommentRequest request, final List<String> pictures) {
        Log.e("OSS", "上传照片");
        // URLs of this post's finished uploads, in the order their callbacks fire; the comment is
        // sent once the size equals the number of paths.
        final ArrayList<String> uploadedUrls = new ArrayList<>();
        uploadFailed = false;
        for (String path : pictures) {
            try {
                // resumableUpload can throw RequestException while an upload is being started; a
                // failure after that point arrives through onFailure instead.
                OssStorage.resumableUpload(path, AppContext.getUploadDir(), new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {

                    @Override
                    public void onSuccess(ResumableUploadRequest uploadRequest, ResumableUploadResult result) {
                        Log.e("OSS", "上传照片成功");
                        Log.d(TAG, MessageFormat.format("上传帖子图片到Oss成功，objectKey:{0}", result.getObjectKey()));

                        // The stored URL is a fixed host prefix followed by the object key the
                        // upload reports.
                        uploadedUrls.add("http://images.example/" + result.getObjectKey());
                        if (view != null) {
                            // Each success is reported to the view as it arrives, before the count
                            // check.
                            view.showUploadResult(true);
                        }

                        // Only the callback that completes the set posts the comment. For example,
                        // with three paths the first two successes only add URLs and the third
                        // builds the picture string. If any upload fails, the count never reaches
                        // pictures.size() and nothing is posted.
                        if (uploadedUrls.size() == pictures.size()) {
                            String picture = "";
                            // Joins the URLs with semicolons and no trailing separator: URLs a, b
                            // and c give a;b;c, and a single URL gives just that URL.
                            for (int i = 0; i < uploadedUrls.size(); i++) {
                                if (i == (uploadedUrls.size() - 1)) {
                                    picture += uploadedUrls.get(i);
                                } else {
                                    picture += uploadedUrls.get(i) + ";";
                                }
                            }

                            // This writes to the caller's own request object, so the caller sees
                            // the picture string set on it.
                            request.setPicture(picture);
                            try {
                                // The post runs inside the callback rather than in a TaskChain, so
                                // failures reach the view as codes in place of an id: -2 for
                                // RequestException and 0 for IOException or JSONException.
                                int commentId = model.addComment(request);
                                if (view != null) {
                                    view.showCommentPosted(commentId);
                                }
                            } catch (RequestException e) {
                                e.printStackTrace();
                                if (view != null) {
                                    view.showCommentPosted(-2);
                                }
                            } catch (IOException e) {
                                Log.e("IOException", e.toString());
                                e.printStackTrace();
                                if (view != null) {
                                    view.showCommentPosted(0);
                                }
                            } catch (JSONException e) {
                                Log.e("JSONException", e.toString());
                                e.printStackTrace();
                                if (view != null) {
                                    view.showCommentPosted(0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(ResumableUploadRequest uploadRequest, ClientException clientException, final ServiceException serviceException) {
                        Log.e("OSS", "上传照片失败 ,  ClientException: " + clientException + ", ServiceException: " + serviceException);
                        Log.d(TAG, MessageFormat.format("上传帖子图片到Oss失败，objectKey:{0}", uploadRequest.getObjectKey()));
                        if (view != null) {
                            view.showUploadResult(false);
                            uploadFailed = true;
                        }

                        // Request exception
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.e(TAG, "Upload to Oss Failed. errorCode:" + serviceException.getErrorCode() + ", errorMessage:");
                        }
                    }
                });
            } catch (RequestException e) {
                if (view != null) {
                    // A RequestException when starting an upload is reported with -2 in place of
                    // an id, and the loop moves on to the next path.
                    view.showCommentPosted(-2);
                }
                e.printStackTrace();
            }

            // The break only skips the paths not yet started; uploads already started keep
            // running, and their callbacks still fire.
            if (uploadFailed) {
                uploadFailed = false;
                break;
            }

        }
    }

}
