/*
 * Sends the video detail screen's requests to the server: the video's detail, like and collect
 * toggles, paging and posting comments, and counting a play. Reads parse the JSON envelope of
 * resultStatus, resultData and errorMessage and throw IOException with errorMessage when the
 * status is false. The like and collect calls return the status in a CommonResult instead.
 * Comments are posted as form fields, and the field set depends on the request's comment type.
 * recordPlayTimes posts and does not read the reply.
 */
package com.veldavio.standard.module.index.model;

import android.util.Log;

import okhttp3.FormBody;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.index.model.entity.VideoDetail;
import com.veldavio.standard.module.standard.model.entity.Comment;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailModel {
    public VideoDetail loadVideoDetail(int videoId,int accountId) throws IOException, RequestException, JSONException {
        // Unlike the list calls, the URL is logged before the request, so it shows in the log even
        // when the request throws.
        String url = String.format("https://api.videohub.example/v1/video/detail?videoId=%s&accountId=%s",videoId,accountId);
        Log.e("url",url);
        String result = HttpClient.get(url);
        Log.e("stringResult",result);
        JSONObject jsonObject = new JSONObject(result);
        boolean resultStatus = jsonObject.getBoolean("resultStatus");
        if (resultStatus) {
            String resultData = jsonObject.getString("resultData");
            // resultData is taken as JSON text and mapped onto a single VideoDetail.
            VideoDetail videoDetail = JsonUtil.json2obj(resultData,VideoDetail.class);
            return videoDetail;
        } else {
            throw new IOException(jsonObject.getString("errorMessage"));
        }

    }

    /**
     * The JSON body carries likeStatus, and a refusal comes back as success=false with
     * errorMessage rather than as an exception.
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
     * Same body and result mapping as likeVideo, but with collectStatus, sent to the collect
     * endpoint.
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

    public List<Comment> loadComments(String type, int detailId, int pageNo)
            throws IOException, RequestException, JSONException{
        // type is placed into the query exactly as given, while the two ints print as decimal,
        // e.g. detailId 5 with pageNo 1 gives detailId=5&pageNo=1.
        String url = String.format("https://api.videohub.example/v1/common/getComments?type=%s&detailId=%s&pageNo=%s",type,detailId,pageNo);
        String result = HttpClient.get(url);
        Log.e("stringResult",result);
        JSONObject jsonObject = new JSONObject(result);
        boolean resultStatus = jsonObject.getBoolean("resultStatus");
        if (resultStatus) {
            String resultData = jsonObject.getString("resultData");
            List<Comment> commentList = JsonUtil.json2list(resultData,Comment.class);
            return commentList;
        } else {
            throw new IOException(jsonObject.getString("errorMessage"));
        }

    }

    /**
     * Returns the int that the server sends as resultData on success, and throws IOException with
     * errorMessage otherwise.
     */
    public int addComment(CommentRequest request)
            throws IOException, RequestException, JSONException{
        FormBody formBody;
        // Comment type 1 carries a picture; other types are replies
        if (request.getCommentType() == 1){
            // The picture field is sent as an empty string when none is set, so it is present in
            // every type 1 request.
            formBody = new FormBody.Builder()
                    .add("type",request.getType() + "")
                    .add("picture",StringUtil.isEmpty(request.getPicture())?"" :request.getPicture())
                    .add("accountId",request.getAccountId() + "")
                    .add("detailId",request.getDetailId() + "")
                    .add("content",request.getContent()).build();
        }else{
            // The int fields become text by concatenation with an empty string, e.g. replyTo 42 is
            // sent as "42".
            formBody = new FormBody.Builder()
                    .add("type",request.getType() + "")
                    .add("accountId",request.getAccountId() + "")
                    .add("content",request.getContent())
                    .add("atAccountId",request.getAtAccountId() + "")
                    .add("detailId",request.getDetailId() + "")
                    .add("replyTo",request.getReplyTo() + "")
                    .add("lastReplyTo",request.getLastReplyTo() + "").build();
        }
        Log.e("评论",request.toString());
        String result = HttpClient.postForm("https://api.videohub.example/v1/common/addComment",formBody);
        Log.e("stringResult",result);
        JSONObject jsonObject = new JSONObject(result);
        boolean resultStatus = jsonObject.getBoolean("resultStatus");
        if (resultStatus){
            Log.e("评论","成功");
            // getInt accepts a number or numeric text; anything else in resultData throws
            // JSONException.
            return jsonObject.getInt("resultData");
        }else{
            Log.e("评论","失败");
            throw new IOException(jsonObject.getString("errorMessage"));
        }
    }

    public void recordPlayTimes(int videoId) throws RequestException, IOException, JSONException {
        FormBody formBody = new FormBody.Builder()
                .add("videoId",videoId + "").build();
        // The reply is discarded, so a false resultStatus from the server is not noticed here.
        HttpClient.postForm("https://api.videohub.example/v1/video/totalPlayTimes",formBody);

    }
}
