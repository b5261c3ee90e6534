/*
 * Reads an account's message lists and posts comments. getMessages picks the list by a path
 * segment and parses resultData into Message objects. addComment sends a form-encoded body whose
 * fields depend on the comment type and returns the integer the server puts in resultData. Both
 * turn a false resultStatus into IOException with the server's errorMessage.
 */
package com.veldavio.standard.module.me.model;

import android.util.Log;

import okhttp3.FormBody;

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
    public List<Message> getMessages(String name, int page, int accountId) throws IOException, RequestException, JSONException {
        // name is inserted unencoded as the path segment after my/, so name, account 5 and page 2
        // request my/<name>?accountId=5&pageNo=2.
        String url = String.format("https://api.foodapp.example/v1/account/my/%s?accountId=%s&pageNo=%s", name, accountId,page);
        String stringResult = HttpClient.get(url);
        Log.e("url",url);
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        if (!jsonResult.getBoolean("resultStatus")) {
            throw new IOException(jsonResult.getString("errorMessage"));
        }
        return JsonUtil.parseList(jsonResult.getString("resultData"), Message.class);
    }

    public int addComment(CommentRequest request) throws IOException, RequestException, JSONException {
        String url = "https://api.foodapp.example/v1/common/addComment";
        FormBody requestBody = null;
        // commentType 1 sends type, picture, accountId, detailId and content. Any other value
        // sends the reply fields atAccountId, replyTo and lastReplyTo instead of a picture.
        if(request.getCommentType()==1) {
            // The picture field is always sent, as an empty string when StringUtil.isEmpty reports
            // no picture.
            requestBody = new FormBody.Builder()
                    .add("type", request.getType()+"")
                    .add("picture", StringUtil.isEmpty(request.getPicture())?"":request.getPicture())
                    .add("accountId",request.getAccountId()+"")
                    .add("detailId", request.getDetailId()+"")
                    .add("content", request.getContent())
                    .build();
        }else{
            requestBody = new FormBody.Builder()
                    .add("type", request.getType()+"")
                    .add("accountId",request.getAccountId()+"")
                    .add("content", request.getContent())
                    .add("atAccountId", request.getAtAccountId()+"")
                    .add("detailId", request.getDetailId()+"")
                    .add("replyTo", request.getReplyTo()+"")
                    .add("lastReplyTo", request.getLastReplyTo()+"")
                    .build();
        }
        Log.e("评论",request.toString());
        String stringResult = HttpClient.postForm(url, requestBody);
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        if (!jsonResult.getBoolean("resultStatus")) {
            Log.e("评论","失败");
            throw new IOException(jsonResult.getString("errorMessage"));
        }
        Log.e("评论","成功");
        // getInt also accepts a numeric string in resultData; anything else throws JSONException.
        return jsonResult.getInt("resultData");
    }

}
