/*
 * Sends the search screen's requests to the video server: keyword searches, the label list, hot
 * keywords, and the collect flag. Every reply is a JSON envelope of resultStatus, resultData and
 * errorMessage. The list calls throw an IOException carrying errorMessage when the status is
 * false. loadHotSearch and search share the private data helper for that check, while the older
 * methods each repeat it inline. collectVideo returns the status in a CommonResult instead of
 * throwing.
 */
package com.veldavio.standard.module.index.model;

import android.util.Log;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.CollectionUtils;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.forum.model.entity.RecommendVideo;
import com.veldavio.standard.module.search.model.entity.HotSearch;
import com.veldavio.standard.module.index.model.entity.Video;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchModel {
    /**
     * The keyword is URL-encoded into the URL. Returns one page of matches, or an
     * IOException with the server's message when resultStatus is false.
     */
    public List<Video> searchVideos(int pageNo, int accountId, String keyword) throws IOException, RequestException, JSONException {
        // URLEncoder turns spaces into + and reserved characters into %XX, e.g. "cat video"
        // becomes cat+video. Its checked encoding exception is an IOException, so the throws
        // clause already covers it.
        String url = String.format("https://api.videohub.example/v1/video/searchVideos?keyword=%s&pageNo=%s&accountId=%s",URLEncoder.encode(keyword, "UTF-8"),pageNo,accountId);
        String result = HttpClient.get(url);
        Log.e("url",url);
        Log.e("stringResult",result);
        JSONObject jsonObject = new JSONObject(result);
        boolean resultStatus = jsonObject.getBoolean("resultStatus");
        if (resultStatus) {
            String resultData = jsonObject.getString("resultData");
            List<Video> videoList = JsonUtil.json2list(resultData,Video.class);
            return videoList;
        } else {
            throw new IOException(jsonObject.getString("errorMessage"));
        }
    }

    /**
     * Fetches one page of labels as HotSearch entries and keeps only each entry's name, in the
     * order the server returned them.
     */
    public List<String> loadLabels(int pageNo) throws IOException, RequestException, JSONException {
        String url = String.format("https://api.videohub.example/v1/video/labels?pageNo=%s",pageNo);
        String result = HttpClient.get(url);
        Log.e("url",url);
        Log.e("stringResult",result);
        JSONObject jsonObject = new JSONObject(result);
        boolean resultStatus = jsonObject.getBoolean("resultStatus");
        if (resultStatus) {
            String resultData = jsonObject.getString("resultData");
            List<HotSearch> hotSearches = JsonUtil.json2list(resultData,HotSearch.class);
            // stringList stays null when the server returns no labels, so the caller gets null
            // rather than an empty list.
            List<String> stringList = null;
            if (!CollectionUtils.isEmpty(hotSearches)){
                stringList = new ArrayList<>();
                for (HotSearch keyword : hotSearches){
                    stringList.add(keyword.getName());
                }
            }
            return stringList;
        } else {
            throw new IOException(jsonObject.getString("errorMessage"));
        }

    }

    /**
     * The three values go out as a JSON body. A false resultStatus becomes success=false with the
     * server's errorMessage, not an exception.
     */
    public CommonResult collectVideo(int videoId, int accountId, boolean collectStatus)
            throws IOException, RequestException, JSONException{
        Map<String,Object> map = new HashMap<>();
        map.put("accountId",accountId);
        map.put("videoId",videoId);
        map.put("collectStatus",collectStatus);
        Log.e("JsonUtil.obj2json(map)",JsonUtil.obj2json(map));
        String result = HttpClient.postJson("https://api.videohub.example/v1/video/collect", JsonUtil.obj2json(map));
        Log.e("stringResult",result);
        JSONObject jsonObject = new JSONObject(result);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonObject.getBoolean("resultStatus"));
        if (!jsonObject.getBoolean("resultStatus")){
            commonResult.setErrorMessage(jsonObject.getString("errorMessage"));
        }
        return commonResult;
    }

    /**
     * The hot keywords of the video search screen.
     */
    public List<HotSearch> loadHotSearch() throws IOException, RequestException, JSONException {
        // The reply is checked and parsed by data, so a false resultStatus throws IOException with
        // the server's message.
        return data(HttpClient.get("https://api.videohub.example/v1/video/hotSearch"), HotSearch.class);
    }

    /**
     * One page of the videos whose name or category holds the keyword.
     */
    public List<RecommendVideo> search(String keyword, int pageNo) throws IOException, RequestException, JSONException {
        // The keyword is encoded the same way as in searchVideos, and this endpoint takes no
        // accountId.
        String url = String.format("https://api.videohub.example/v1/video/search?keyword=%s&pageNo=%s",
                URLEncoder.encode(keyword, "UTF-8"), pageNo);
        return data(HttpClient.get(url), RecommendVideo.class);
    }

    /**
     * Throws IOException with errorMessage when resultStatus is false; otherwise it parses the
     * resultData text into a list of the given type. If the resultStatus key is missing,
     * getBoolean throws JSONException.
     */
    private <T> List<T> data(String result, Class<T> type) throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject(result);
        if (!jsonObject.getBoolean("resultStatus")) {
            throw new IOException(jsonObject.getString("errorMessage"));
        }
        return JsonUtil.json2list(jsonObject.getString("resultData"), type);
    }
}
