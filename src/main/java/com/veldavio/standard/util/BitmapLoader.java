/*
 * Fetches a decoded bitmap for a URL through Fresco's image pipeline and passes the outcome to a
 * caller-supplied callback. A null URL returns at once, and neither callback method is called. The
 * subscriber is attached with an executor that runs each command directly on the thread that calls
 * it, so the callback runs on whichever thread delivers the data source's result.
 */
package com.veldavio.standard.util;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.veldavio.standard.FoodStandardApplication;

import java.util.concurrent.Executor;

public class BitmapLoader {

    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    public static void loadBitmap(String url, final BitmapCallback callback) {
        // A null URL gives the caller no signal at all, so code waiting on the callback must not
        // rely on hearing back in this case.
        if (url == null) {
            return;
        }

        // 获取ImagePipeline
        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        // 创建ImageRequest，用于配置图片请求
        ImageRequest imageRequest = ImageRequest.fromUri(url);

        // 获取DataSource，用于异步获取图片数据
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, FoodStandardApplication.getInstance());

        // 设置回调处理图片加载成功或失败
        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // BaseBitmapDataSubscriber releases its reference once this method returns, so the
                // callback should copy the bitmap if it needs it later.
                callback.onSuccess(bitmap);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.onFailure();
            }
        };

        // The inline executor adds no thread hop: onNewResultImpl and onFailureImpl run on the
        // pipeline's delivering thread.
        dataSource.subscribe(subscriber, new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }
}
