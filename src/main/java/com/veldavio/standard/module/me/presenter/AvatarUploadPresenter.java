/*
 * Uploads an image file with OssStorage's resumable upload, then records the resulting URL as the
 * user's avatar through AccountModel. The upload callback sends success to handleSuccess, which
 * builds the URL and calls updateAvatar, and sends failure to handleFailure, which logs and
 * reports false. A RequestException thrown while starting the upload is also reported as false.
 * Every handled outcome ends in one onAvatarUploaded call when a view is attached.
 */
package com.veldavio.standard.module.me.presenter;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.module.me.model.AccountModel;
import com.veldavio.standard.module.me.view.callback.AvatarUploadView;
import com.veldavio.standard.util.AppContext;
import com.veldavio.standard.util.OssStorage;

import java.io.IOException;

import org.json.JSONException;

/**
 * 头像上传MVP-Presenter
 */
public class AvatarUploadPresenter extends BasePresenter<AvatarUploadView> {

    private AccountModel model;
    public AvatarUploadPresenter(AvatarUploadView view) {
        attachView(view);
        model = new AccountModel();
    }

    /**
     * Uploads the file at path, then saves the resulting URL as the avatar of userId.
     * onAvatarUploaded(true) means both steps succeeded, and onAvatarUploaded(false) reports a
     * failed upload or a rejected update.
     */
    public void uploadAvatar(final int userId, String path, final String name){
        try{
            // AppContext.getToken() is read once, when the upload starts; the callback object then
            // lives until the library calls one of its two methods.
            OssStorage.resumableUpload(path, AppContext.getToken(), new OSSCompletedCallback() {
                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                    // The casts rely on resumableUpload handing this callback a
                    // ResumableUploadRequest and a ResumableUploadResult; other types would throw
                    // ClassCastException.
                    handleSuccess((ResumableUploadRequest) request,(ResumableUploadResult) result);
                }

                @Override
                public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                    handleFailure((ResumableUploadRequest) request,clientException,serviceException);
                }

                public void handleSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                    // The URL is a fixed base followed by the object key, so a key of
                    // avatars/7.png makes the URL end in avatars/7.png.
                    String uploadedUrl = "http://oss-bucket.example/"+result.getObjectKey();
                    try{
                        // updateAvatar is called directly inside the callback, so its request runs
                        // on whatever thread the upload library delivers callbacks on, and the
                        // view is notified from that thread.
                        boolean success = model.updateAvatar(userId,uploadedUrl);
                        // Whether the server accepted the new avatar.
                        if(view!=null){
                            view.onAvatarUploaded(success);
                        }
                    } catch (IOException e) {
                        // A network, request or JSON failure of the update is reported as false,
                        // the same as a rejected update, so the view cannot tell these cases
                        // apart.
                        e.printStackTrace();
                        if(view!=null){
                            view.onAvatarUploaded(false);
                        }
                    } catch (RequestException c) {
                        c.printStackTrace();
                        if(view!=null){
                            view.onAvatarUploaded(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(view!=null){
                            view.onAvatarUploaded(false);
                        }
                    }

                }

                public void handleFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                    // Either exception may be null here; string concatenation writes null for a
                    // missing one.
                    Log.e("OSS","上传照片失败 ,  ClientException: "+clientException +", ServiceException: "+serviceException);
                    if(view!=null){
                        view.onAvatarUploaded(false);
                    }
                    // Only the client exception's stack trace is printed; the service exception
                    // shows up only in the log line above.
                    if (clientException != null) {
                        clientException.printStackTrace();
                    }
                }
            });
        }catch (RequestException c){
            // A failure to start the upload is reported without logging, and no callback follows
            // it.
            if(view!=null){
                view.onAvatarUploaded(false);
            }
        }
    }
}
