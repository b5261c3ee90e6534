/*
 * Wraps one static OSS client that every method shares; it is built in the static initializer from
 * the application instance, so that instance must exist before this class is first touched. Both
 * upload methods send a local file to a fixed bucket under the caller's key, tag it with a JPEG
 * content type and report completion through the caller's callback. download starts a ranged GET
 * and then a HEAD for the same key without waiting for either, and their results are only logged.
 * The downloaded bytes are read and discarded.
 */
package com.veldavio.standard.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.Range;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.base.config.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class OssStorage {

    private static final String logTag = "OSSUtil";

    /**
     * Assigned once in the static initializer and used directly by every request method, so all
     * calls share its timeouts, concurrency limit and retry count.
     */
    private static OSS client;

    static {
        // Runs on first use of the class; if FoodStandardApplication.getInstance() has not been
        // set yet, client construction fails here.
        initClient(FoodStandardApplication.getInstance());
    }

    private static void initClient(Context context) {
        // The plain-text provider keeps this fixed key pair and signs each request with it.
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        ClientConfiguration config = new ClientConfiguration();
        // 30 * 1000 ms is 30 seconds; the socket timeout below uses the same value.
        config.setConnectionTimeout(30 * 1000); // 连接超时
        config.setSocketTimeout(30 * 1000); // socket超时
        config.setMaxConcurrentRequest(5); // 最大并发请求数
        // With 2 retries, a failing request is tried at most 3 times in all before the callback
        // sees the failure.
        config.setMaxErrorRetry(2); // 失败后最大重试次数

        // The client is built from the application context passed in, never from an activity, so
        // it can outlive any screen.
        client = new OSSClient(context, "oss-cn-shenzhen.aliyuncs.com", credentialProvider, config);
    }

    /**
     * Returns the shared instance, so callers that issue their own requests get the same
     * configuration as the helpers here.
     */
    public static OSS getClient() {
        return client;
    }

    /**
     * 阿里oss断点续传
     *
     * @param filePath
     * @param objectKey
     */
    public static void resumableUpload(String filePath, String objectKey, OSSCompletedCallback callback) throws RequestException {
        // The network check runs before any request is built; it throws synchronously, so in this
        // case the callback is never called.
        if (!NetworkUtil.isNetworkAvailable()) {
            throw new RequestException("网络没有连接");
        }

        // 构造上传请求
        ResumableUploadRequest request = new ResumableUploadRequest("shifan", objectKey, filePath);
        // 设置上传过程回调
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            // The SDK calls this repeatedly while parts upload; it only logs.
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                // Forwards to logProgress so the logging stays in one helper.
                logProgress(request, currentSize, totalSize);
            }

            // Logs raw byte counts; for example currentSize 512000 with totalSize 1024000 means
            // half the file has been sent.
            public void logProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        ObjectMetadata objectMetadata = new ObjectMetadata();
        // 指定类型为image/jpg
        objectMetadata.setContentType("image/jpg");
        // Every upload from this class is stored with the same JPEG content type, whatever the
        // file actually holds.
        request.setMetadata(objectMetadata);

        // 异步调用断点续传接口
        client.asyncResumableUpload(request, callback);
    }

    /**
     * 简单上传
     *
     * @param filePath
     * @param objectKey
     * @param callback
     */
    public static void putObject(String filePath, String objectKey, OSSCompletedCallback callback) {
        // Unlike resumableUpload there is no network check here; a failure with no connection
        // arrives through the callback instead of an exception.
        PutObjectRequest put = new PutObjectRequest("shifan", objectKey, filePath);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // 指定类型为image/jpg
        objectMetadata.setContentType("image/jpg");
        put.setMetadata(objectMetadata);
        // Returns immediately; the callback receives success or the client and service exceptions
        // once the upload ends.
        client.asyncPutObject(put, callback);
    }

    /**
     * 断点下载
     *
     * @param objectKey
     */
    public static void download(String objectKey, long startPos) {
        // Targets the same bucket the uploads write to, so an uploaded key can be fetched with it.
        GetObjectRequest get = new GetObjectRequest("shifan", objectKey);
        File file = new File(AppConstants.VIDEO_DIR + objectKey + ".download");
        if (file.exists()) {

        }
        // An end of -1 means "to the last byte", so startPos 1000 asks for byte 1000 through the
        // end of the object and startPos 0 asks for the whole object.
        get.setRange(new Range(startPos, -1));

        client.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            // Runs on an SDK thread, not the caller's.
            @Override
            public void onSuccess(final GetObjectRequest request, final GetObjectResult result) {
                handleDownloaded(request, result);
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                logDownloadError(request, clientException, serviceException);
            }

            // Logs the response headers as JSON, then drains the body so the transfer completes
            // without keeping any of it.
            public void handleDownloaded(final GetObjectRequest request, final GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                Log.e(logTag, "header:" + JsonUtil.toJson(result.getResponseHeader()));
                byte[] buffer = new byte[2048];
                try {
                    // Reads 2048 bytes at most per call; a 5000-byte body needs at least three
                    // reads before read returns -1.
                    while (inputStream.read(buffer) != -1) {
                        // 只读取数据，不保存
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read error "download finish" is not logged, but the finally block still
                    // closes the stream.
                    return;
                } finally {
                    try {
                        // Closing in finally releases the response stream on success and on read
                        // errors; a failure while closing is ignored.
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                Log.e(logTag, "download finish");

            }

            // Either exception may be null, so each is checked and logged on its own; both can be
            // present at once.
            public void logDownloadError(final GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    // Client exceptions are local failures such as no network; the message and
                    // stack trace are both logged.
                    Log.e(logTag, "download failed. exception:" + clientException.getMessage(), clientException);
                }
                // Service exceptions carry the server's error details, each logged under the class
                // tag.
                if (serviceException != null) {
                    // 服务异常
                    Log.e(logTag, "ErrorCode" + serviceException.getErrorCode());
                    Log.e(logTag, "RequestId" + serviceException.getRequestId());
                    Log.e(logTag, "HostId" + serviceException.getHostId());
                    Log.e(logTag, "RawMessage" + serviceException.getRawMessage());
                }
            }

        });

        // Head object
        HeadObjectRequest head = new HeadObjectRequest("shifan", objectKey);

        // Issued right after the GET without waiting, so the two callbacks can arrive in either
        // order.
        client.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                logHeadResult(request, result);
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                logHeadError(request, clientException, serviceException);
            }

            public void logHeadResult(HeadObjectRequest request, HeadObjectResult result) {
                // Logs the size and type from the object's metadata without transferring its body.
                Log.e(logTag, "object Size: " + result.getMetadata().getContentLength());
                Log.e(logTag, "object Content Type: " + result.getMetadata().getContentType());
            }

            // Unlike the GET error handler, a client exception is only printed, and service fields
            // are logged with the field name as the log tag.
            public void logHeadError(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }


}
