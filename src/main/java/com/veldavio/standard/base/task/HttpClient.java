/*
 * Runs every request synchronously through one shared OkHttp client with 15-second connect and
 * read timeouts, funnelling get, postJson and postForm into execute. Since the calls block, they
 * must run off the main thread, where Android rejects network access.
 */
package com.veldavio.standard.base.task;

import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.util.NetworkUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls for the models; each returns the response body as text.
 */
public class HttpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static String get(String url) throws RequestException, IOException {
        return execute(new Request.Builder().url(url).build());
    }

    public static String post(String url, String json) throws RequestException, IOException {
        // Same as postJson; the body is sent as UTF-8 JSON.
        return postJson(url, json);
    }

    public static String postJson(String url, String json) throws RequestException, IOException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    public static String postForm(String url, FormBody formBody) throws RequestException, IOException {
        return execute(new Request.Builder().url(url).post(formBody).build());
    }

    private static String execute(Request request) throws RequestException, IOException {
        // Without a connection the request is never sent, and the caller gets a RequestException
        // instead of an IOException.
        if (!NetworkUtil.isNetworkAvailable()) {
            throw new RequestException("网络没有连接");
        }
        // Try-with-resources closes the response on every path; a non-2xx status such as 404
        // becomes an IOException carrying that code and the request URL, while a success reads the
        // whole body into one string.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            return response.body().string();
        }
    }
}
