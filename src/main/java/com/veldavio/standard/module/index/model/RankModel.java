/*
 * Sends the ranking screen's requests to the video server: it fetches a page of the week's top
 * videos, sets or clears a video's collect flag, and reports a share. The first two calls parse
 * the JSON envelope of resultStatus, resultData and errorMessage. The list call throws an
 * IOException on a false status, while collectVideo hands the status back in a CommonResult.
 * countShares runs its request on a thread of its own and returns nothing.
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

public class RankModel {
    public List<Video> loadWeekTopVideos(int pageNo, int accountId) throws IOException, RequestException, JSONException {
        // Both ints go into the query as decimal text, e.g. page 3 for account 17 gives
        // pageNo=3&accountId=17.
        String url = String.format("https://api.videohub.example/v1/video/weekTopVideos?pageNo=%s&accountId=%s",pageNo,accountId);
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
            // A false resultStatus surfaces as an IOException whose message is the server's
            // errorMessage.
            throw new IOException(jsonObject.getString("errorMessage"));
        }
    }

    public CommonResult collectVideo(int videoId, int accountId, boolean collectStatus)
            throws IOException, RequestException, JSONException{
        // The three values are sent as one JSON object in the POST body, keyed accountId, videoId
        // and collectStatus.
        Map<String,Object> map = new HashMap<>();
        map.put("accountId",accountId);
        map.put("videoId",videoId);
        map.put("collectStatus",collectStatus);
        Log.e("JsonUtil.obj2json(map)",JsonUtil.obj2json(map));
        String result = HttpClient.postJson("https://api.videohub.example/v1/video/collect", JsonUtil.obj2json(map));
        Log.e("stringResult",result);
        JSONObject jsonObject = new JSONObject(result);
        CommonResult commonResult = new CommonResult();
        // success mirrors resultStatus, and errorMessage is set only when it is false, so a
        // successful result keeps CommonResult's default message.
        commonResult.setSuccess(jsonObject.getBoolean("resultStatus"));
        if (!jsonObject.getBoolean("resultStatus")){
            commonResult.setErrorMessage(jsonObject.getString("errorMessage"));
        }
        return commonResult;
    }

    /**
     * videoId is final so the anonymous Runnable can capture it. The method returns at once, and
     * the POST runs on a new thread. Its reply is only logged and its failures only printed, so
     * the caller never learns the outcome.
     */
    public void countShares(final int videoId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> map = new HashMap<>();
                map.put("videoId",videoId);
                Log.e("JsonUtil.obj2json(map)",JsonUtil.obj2json(map));
                try {
                    String result = HttpClient.postJson("https://api.videohub.example/v1/article/totalShareNum", JsonUtil.obj2json(map));
                    Log.e("stringResult",result);
                } catch (RequestException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
