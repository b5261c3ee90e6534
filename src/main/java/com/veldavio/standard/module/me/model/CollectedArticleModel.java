/*
 * Fetches one page of the articles an account has collected and maps the reply's resultData to
 * Article objects.
 */
package com.veldavio.standard.module.me.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.standard.model.entity.Article;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectedArticleModel {
    public List<Article> getCollectedArticles(int page, int accountId) throws IOException, RequestException, JSONException {
        String url = String.format("https://api.foodapp.example/v1/account/my/collectedArticles?accountId=%s&pageNo=%s", accountId, page);
        String stringResult = HttpClient.get(url);
        Log.e("url",url);
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        // A reply whose resultStatus is false is rethrown as IOException with the server's
        // errorMessage, so callers handle a server refusal the same way as a network failure.
        if (!jsonResult.getBoolean("resultStatus")) {
            throw new IOException(jsonResult.getString("errorMessage"));
        }
        return JsonUtil.parseList(jsonResult.getString("resultData"), Article.class);
    }
}
