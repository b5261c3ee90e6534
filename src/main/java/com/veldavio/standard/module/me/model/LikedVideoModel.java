/*
 * Loads one page of the videos an account has liked, returned as GoodFood entries parsed from
 * resultData.
 */
package com.veldavio.standard.module.me.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.me.model.entity.GoodFood;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LikedVideoModel {
    public List<GoodFood> getLikedVideos(int page, int accountId) throws IOException, RequestException, JSONException {
        // accountId and pageNo are formatted into the query; for example, account 5 and page 2
        // give accountId=5&pageNo=2.
        String url = String.format("https://api.foodapp.example/v1/account/my/likeVideos?accountId=%s&pageNo=%s", accountId,page);
        String stringResult = HttpClient.get(url);
        Log.e("url",url);
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        // A false resultStatus is thrown as IOException carrying the server's errorMessage.
        if (!jsonResult.getBoolean("resultStatus")) {
            throw new IOException(jsonResult.getString("errorMessage"));
        }
        return JsonUtil.parseList(jsonResult.getString("resultData"), GoodFood.class);
    }
}
