/*
 * Uploads local pictures, in the given order, through the shared OssStorage client, collecting one
 * URL per picture. Each outcome is reported to a Progress on the main looper. The first failure
 * stops the loop and surfaces as a ProcessException, so no URL list is returned in that case.
 */
package com.veldavio.standard.module.forum.presenter;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.veldavio.common.exception.ProcessException;
import com.veldavio.standard.util.AppContext;
import com.veldavio.standard.util.OssStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a card's or a post's pictures in the bucket, one at a time, telling the screen after
 * each one on the main thread.
 */
class PictureUploader {
    /**
     * Its one method matches the views' onPhotoUploaded(boolean), which lets presenters pass
     * view::onPhotoUploaded.
     */
    interface Progress {
        void onPhotoUploaded(boolean uploaded);
    }

    /** The pictures' public URLs, in the order given; the first failure ends the upload. */
    static List<String> upload(List<String> paths, final Progress progress) throws ProcessException {
        // Posting through this handler runs the callbacks on the main thread, whatever thread runs
        // the upload; they may run after upload has already returned or thrown.
        Handler main = new Handler(Looper.getMainLooper());
        List<String> urls = new ArrayList<>();
        for (String path : paths) {
            String key = AppContext.getUploadDir();
            try {
                // Any exception from putObject counts as a failed picture.
                OssStorage.getClient().putObject(new PutObjectRequest("shifan", key, path));
            } catch (Exception e) {
                main.post(() -> progress.onPhotoUploaded(false));
                throw new ProcessException("上传图片失败,请重试");
            }
            urls.add("http://images.example/" + key);
            main.post(() -> progress.onPhotoUploaded(true));
        }
        return urls;
    }
}
