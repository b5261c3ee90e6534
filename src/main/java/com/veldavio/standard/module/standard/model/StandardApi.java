/*
 * Loads the home screen model and paged article lists from the article endpoints. getStandardHome
 * keeps a copy of the last successful home payload in DataCache under standard_cache. It serves
 * that copy when the request itself throws. The list methods keep no cache. Every reply is parsed
 * as a resultStatus/errorMessage/resultData envelope, and a false status raises an IOException
 * with the server's message.
 */
package com.veldavio.standard.module.standard.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.standard.model.entity.Article;
import com.veldavio.standard.module.standard.model.entity.StandardModel;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardApi {

    /**
     * 首页
     *
     * @return
     * @throws IOException
     * @throws RequestException
     */
    public StandardModel getStandardHome() throws IOException, RequestException, JSONException {
        // Starts empty so it has a value even when the request throws.
        String stringResult = "";
        // Any exception from the request, including RequestException, is caught here, so only the
        // cache decides whether the call can still return a model.
        try {
            String url = "https://api.app-server.example/v1/article/home";
            stringResult = HttpClient.get(url);
        } catch (Exception e) {
            // Fall back to the last cached home data when the request fails
            String resultDataStringCache = DataCache.getInstance().getString("standard_cache", "");
            // A non-empty cache is returned at once, skipping both parsing and the cache write
            // below. With an empty cache, execution falls through with stringResult still empty,
            // and new JSONObject("") then throws a JSONException to the caller.
            if (!StringUtil.isEmpty(resultDataStringCache)) {
                return JsonUtil.fromJson(resultDataStringCache, StandardModel.class);
            }
        }
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);

        boolean isSuccess = jsonObject.getBoolean("resultStatus");
        if (!isSuccess) {
            throw new IOException(jsonObject.getString("errorMessage"));
        }

        String resultDataString = jsonObject.getString("resultData");
        StandardModel resultData = JsonUtil.fromJson(resultDataString, StandardModel.class);
        // The cache is written only after resultStatus was true and fromJson has returned, so
        // failed replies never replace the stored copy.
        DataCache.getInstance().putString("standard_cache", resultDataString);
        return resultData;
    }

    /**
     * 获取文章列表
     *
     * @param pageNo
     * @return
     * @throws IOException
     * @throws RequestException
     */
    public List<Article> getArticles(int pageNo) throws IOException, RequestException, JSONException {
        // pageNo is formatted in decimal, so 2 gives pageNo=2.
        String url = String.format("https://api.app-server.example/v1/article/getArticles?pageNo=%s", pageNo);
        String stringResult = HttpClient.get(url);
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        boolean isSuccess = jsonObject.getBoolean("resultStatus");
        if (!isSuccess) {
            throw new IOException(jsonObject.getString("errorMessage"));
        }
        String resultDataString = jsonObject.getString("resultData");
        return JsonUtil.fromJsonList(resultDataString, Article.class);
    }


    /**
     * 获取分类下的文章列表
     *
     * @param categoryId
     * @param pageNo
     * @return
     * @throws IOException
     * @throws RequestException
     */
    public List<Article> getCategoryArticles(int categoryId, int pageNo) throws IOException, RequestException, JSONException {
        // categoryId and pageNo both go into the query in decimal; failure handling and list
        // mapping match getArticles.
        String url = String.format("https://api.app-server.example/v1/article/categoryArticles?categoryId=%s&pageNo=%s", categoryId, pageNo);
        String stringResult = HttpClient.get(url);
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        boolean isSuccess = jsonObject.getBoolean("resultStatus");
        if (!isSuccess) {
            throw new IOException(jsonObject.getString("errorMessage"));
        }
        String resultDataString = jsonObject.getString("resultData");
        return JsonUtil.fromJsonList(resultDataString, Article.class);
    }

}
