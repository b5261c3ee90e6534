/*
 * Fetches one page of an account's collected videos: accountId and the page number go into the
 * query string, and resultData becomes a list of Video.
 */
package com.veldavio.standard.module.me.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.index.model.entity.Video;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectedVideoModel {
    public List<Video> getCollectedVideos(int page, int accountId) throws IOException, RequestException, JSONException {
        String url = String.format("https://api.foodapp.example/v1/account/my/collectedVideos?accountId=%s&pageNo=%s", accountId,page);
        String stringResult = HttpClient.get(url);
        Log.e("url",url);
        Log.e("stringResult",stringResult);
        // A missing or non-boolean resultStatus throws JSONException; a false one becomes
        // IOException carrying errorMessage.
        JSONObject jsonResult = new JSONObject(stringResult);
        if (!jsonResult.getBoolean("resultStatus")) {
            throw new IOException(jsonResult.getString("errorMessage"));
        }
        // resultData is read back as JSON text before JsonUtil.parseList turns it into the list.
        return JsonUtil.parseList(jsonResult.getString("resultData"), Video.class);
    }

}
