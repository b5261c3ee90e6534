/*
 * Wraps the forum's HTTP calls, where every answer is a JSON envelope with resultStatus,
 * resultData and errorMessage. getList and getObject fetch with a GET and, through resultData,
 * turn a failed status into an IOException, while post returns the whole envelope as a
 * CommonResult so callers check isSuccess themselves.
 */
package com.veldavio.standard.module.forum.model;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The forum's requests: cards, comments, posts, groups, events and recipe videos.
 */
public class ForumModel {
    public static final String HOST = "https://api.company.example/app/v1/forum/";

    /** GET path?query and the list in resultData; a failed answer is an IOException with its message. */
    public static <T> List<T> getList(String pathAndQuery, Class<T> type) throws IOException, RequestException {
        return JsonUtil.parseList(resultData(HttpClient.get(HOST + pathAndQuery)), type);
    }

    public static <T> T getObject(String pathAndQuery, Class<T> type) throws IOException, RequestException {
        return JsonUtil.fromJson(resultData(HttpClient.get(HOST + pathAndQuery)), type);
    }

    /** POSTs the object as JSON and returns the answer, failed or not. */
    public static CommonResult post(String path, Object body) throws IOException, RequestException {
        try {
            JSONObject json = new JSONObject(HttpClient.postJson(HOST + path, JsonUtil.toJson(body)));
            CommonResult result = new CommonResult();
            result.setSuccess(json.getBoolean("resultStatus"));
            // A missing or JSON-null resultData becomes null, not the text null.
            result.setResultData(json.isNull("resultData") ? null : json.getString("resultData"));
            // optString gives an empty string when errorMessage or errorCode is absent; a missing
            // resultStatus makes getBoolean throw, which is rethrown as an IOException.
            result.setErrorMessage(json.optString("errorMessage"));
            result.setErrorCode(json.optString("errorCode"));
            return result;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static String encode(String text) {
        try {
            // Null is treated as empty; spaces become '+', so "rice cake" encodes to "rice+cake".
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static String resultData(String answer) throws IOException {
        try {
            JSONObject json = new JSONObject(answer);
            // A false status is thrown with the server's errorMessage, or an empty message if
            // none; unparseable text or a missing resultStatus surfaces as an IOException wrapping
            // the JSONException.
            if (!json.getBoolean("resultStatus")) {
                throw new IOException(json.optString("errorMessage"));
            }
            return json.isNull("resultData") ? null : json.getString("resultData");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
