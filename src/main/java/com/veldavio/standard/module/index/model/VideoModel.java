/*
 * Sends the category video screen's requests to the video server: a page of videos in one
 * category, and like and collect toggles. The list call parses the JSON envelope of resultStatus,
 * resultData and errorMessage and throws IOException with errorMessage on a false status. The two
 * toggles post a JSON body and return the status in a CommonResult instead of throwing.
 */
package com.veldavio.standard.module.index.model;

import android.util.Log;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.index.model.entity.Video;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoModel {

    public List<Video> loadCategoryVideos(int categoryId, int pageNo, int accountId) throws IOException, RequestException, JSONException {
        // The three ints go into the query as decimal text, e.g. categoryId 4, pageNo 1 and
        // accountId 9 give categoryId=4&pageNo=1&accountId=9.
        String url = String.format("https://api.videohub.example/v1/video/categoryVideos?categoryId=%s&pageNo=%s&accountId=%s",categoryId,pageNo,accountId);
        String result = HttpClient.get(url);
        Log.e("url",url);
        Log.e("stringResult",result);
        JSONObject jsonObject = new JSONObject(result);
        boolean resultStatus = jsonObject.getBoolean("resultStatus");
        if (resultStatus) {
            String resultData = jsonObject.getString("resultData");
            // resultData is read as JSON text and parsed into a list of Video.
            List<Video> videoList = JsonUtil.json2list(resultData,Video.class);
            return videoList;
        } else {
            throw new IOException(jsonObject.getString("errorMessage"));
        }
    }

    /**
     * Posts accountId, videoId and likeStatus as JSON. success follows resultStatus, and
     * errorMessage is filled in only on failure.
     */
    public CommonResult likeVideo(int videoId,int accountId,boolean likeStatus)
            throws IOException, RequestException, JSONException {
        Map<String,Object> map = new HashMap<>();
        map.put("accountId",accountId);
        map.put("videoId",videoId);
        map.put("likeStatus",likeStatus);

        Log.e("JsonUtil.obj2json(map)",JsonUtil.obj2json(map));
        String result = HttpClient.postJson("https://api.videohub.example/v1/video/like", JsonUtil.obj2json(map));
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
     * Same shape as likeVideo, but it sends collectStatus to the collect endpoint.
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
}
