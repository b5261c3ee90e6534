/*
 * Fetches the home screen data and pages of the newest videos from the server, parsing each reply
 * as a JSON envelope of resultStatus, resultData and errorMessage. loadHome stores every good
 * resultData under the key index_cache in DataCache and returns that copy when the request itself
 * throws; loadNewVideos has no such fallback. In both methods a false resultStatus becomes an
 * IOException carrying the server's errorMessage.
 */
package com.veldavio.standard.module.index.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.index.model.entity.IndexModel;
import com.veldavio.standard.module.index.model.entity.Video;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeModel {
    public IndexModel loadHome() throws IOException, RequestException, JSONException {
        String result = "";
        try {
            // Any exception from the request is caught here, RequestException included, so a
            // failed request reaches the caller only through the cache path or the parse below.
            result = HttpClient.get("https://api.videohub.example/v1/home");
        } catch (Exception e) {
            // Fall back to the cached home data when the request fails
            DataCache cache = DataCache.getInstance();
            String cacheStr = cache.getString("index_cache","");
            if (!StringUtil.isEmpty(cacheStr)){
                return JsonUtil.json2obj(cacheStr,IndexModel.class);
            }
        }

        Log.e("stringResult",result);
        // When there is no cached copy, result is still the empty string here, and building a
        // JSONObject from it throws JSONException to the caller.
        JSONObject jsonObject = new JSONObject(result);
        boolean resultStatus = jsonObject.getBoolean("resultStatus");
        if (resultStatus) {
            String resultData = jsonObject.getString("resultData");
            IndexModel indexModel = JsonUtil.json2obj(resultData,IndexModel.class);
            DataCache cache = DataCache.getInstance();
            // The cache is written only when resultStatus is true, so an error reply never
            // replaces the last good home data.
            cache.putString("index_cache",resultData);
            return indexModel;
        } else {
            throw new IOException(jsonObject.getString("errorMessage"));
        }
    }


    public List<Video> loadNewVideos(int pageNo) throws IOException, RequestException, JSONException {
        // %s prints the int page as plain decimal, e.g. pageNo 2 gives newVideos?pageNo=2.
        String url = String.format("https://api.videohub.example/v1/video/newVideos?pageNo=%s",pageNo);
        String result = HttpClient.get(url);
        Log.e("url",url);
        Log.e("stringResult",result);
        JSONObject jsonObject = new JSONObject(result);
        boolean resultStatus = jsonObject.getBoolean("resultStatus");
        if (resultStatus) {
            String resultData = jsonObject.getString("resultData");
            List<Video> list = JsonUtil.json2list(resultData,Video.class);
            return list;
        } else {
            throw new IOException(jsonObject.getString("errorMessage"));
        }
    }
}
