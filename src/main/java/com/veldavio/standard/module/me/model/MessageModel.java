package com.veldavio.standard.module.me.model;

import android.util.Log;

import b.r;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.me.model.entity.Message;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel {
    /**
     * Loads one page of messages. A false resultStatus becomes an IOException holding the server's
     * errorMessage.
     */
    public List<Message> getMessages(int page, int accountId) throws IOException, RequestException, JSONException {
        String url = String.format("https://api.foodapp.example/v1/account/my/message?accountId=%s&pageNo=%s", accountId,page);
        String stringResult = HttpClient.get(url);
        Log.e("url",url);
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        if (!jsonResult.getBoolean("resultStatus")) {
            throw new IOException(jsonResult.getString("errorMessage"));
        }
        return JsonUtil.parseList(jsonResult.getString("resultData"), Message.class);
    }

    /**
     * Returns the integer resultData on success. Any server-side failure throws IOException with
     * errorMessage.
     */
    public int addComment(CommentRequest request) throws IOException, RequestException, JSONException {
        String url = "https://api.foodapp.example/v1/common/addComment";
        r requestBody = null;
        // Comment type 1 sends picture and no reply fields. Every other type sends atAccountId,
        // replyTo and lastReplyTo instead of picture.
        if(request.getCommentType()==1) {
            // Numeric fields are sent as strings via +"". When StringUtil.isEmpty reports the
            // picture empty, an empty string is sent instead of the value.
            requestBody = new r.a_2()
                    .a("type", request.getType()+"")
                    .a("picture", StringUtil.isEmpty(request.getPicture())?"":request.getPicture())
                    .a("accountId",request.getAccountId()+"")
                    .a("detailId", request.getDetailId()+"")
                    .a("content", request.getContent())
                    .a();
        }else{
            requestBody = new r.a_2()
                    .a("type", request.getType()+"")
                    .a("accountId",request.getAccountId()+"")
                    .a("content", request.getContent())
                    .a("atAccountId", request.getAtAccountId()+"")
                    .a("detailId", request.getDetailId()+"")
                    .a("replyTo", request.getReplyTo()+"")
                    .a("lastReplyTo", request.getLastReplyTo()+"")
                    .a();
        }
        Log.e("评论",request.toString());
        String stringResult = HttpClient.post(url, requestBody);
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        if (!jsonResult.getBoolean("resultStatus")) {
            Log.e("评论","失败");
            throw new IOException(jsonResult.getString("errorMessage"));
        }
        Log.e("评论","成功");
        return jsonResult.getInt("resultData");
    }

}
