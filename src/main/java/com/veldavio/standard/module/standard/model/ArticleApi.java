/*
 * Calls the article and comment endpoints: collecting an article, loading its detail, counting
 * shares, listing comments and posting a comment or reply. Requests go through HttpClient either
 * as a JSON body built from a map or as query parameters, except addComment, which sends a form
 * body. Each raw reply is logged and parsed as a resultStatus/errorMessage/resultData envelope.
 * collectArticle and recordShare report server failure inside a CommonResult, while the fetching
 * methods and addComment throw an IOException with the server's message. No state is kept between
 * calls.
 */
package com.veldavio.standard.module.standard.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.common.util.StringUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.standard.model.entity.ArticleDetail;
import com.veldavio.standard.module.standard.model.entity.Comment;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleApi {

    /**
     * 文章收藏
     *
     * @param accountId
     * @throws IOException
     * @throws RequestException
     */
    public CommonResult collectArticle(int accountId, int articleId, boolean collectStatus) throws IOException, RequestException, JSONException {
        // Both values of collectStatus go to the same endpoint; the map is serialized twice, once
        // for the log line and once for the request body.
        Map<String, Object> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("articleId", articleId);
        map.put("collectStatus", collectStatus);
        Log.e("JsonUtil.obj2json(map)", JsonUtil.toJson(map));
        String url = "https://api.app-server.example/v1/article/collect";
        String stringResult = HttpClient.post(url, JsonUtil.toJson(map));
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonObject.getBoolean("resultStatus"));
        if (!jsonObject.getBoolean("resultStatus")) {
            commonResult.setErrorMessage(jsonObject.getString("errorMessage"));
        }
        return commonResult;
    }

    /**
     * 获取文章详情
     *
     * @param articleId
     * @return
     * @throws IOException
     * @throws RequestException
     */
    public ArticleDetail getArticleDetail(int articleId, int accountId) throws IOException, RequestException, JSONException {
        // Both ids are formatted into the query in decimal, so articleId 8 with accountId 3 gives
        // articleId=8&accountId=3.
        String url = String.format("https://api.app-server.example/v1/article/detail?articleId=%s&accountId=%s", articleId, accountId);
        String stringResult = HttpClient.get(url);
        Log.e("url", url);
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        boolean isSuccess = jsonObject.getBoolean("resultStatus");
        // A failed status becomes an IOException with the server's message, so callers see it the
        // same way as a failed connection.
        if (!isSuccess) {
            throw new IOException(jsonObject.getString("errorMessage"));
        }
        String resultDataString = jsonObject.getString("resultData");
        return JsonUtil.fromJson(resultDataString, ArticleDetail.class);
    }


    /**
     * 分享后记录分享次数
     *
     * @param articleId
     * @throws IOException
     * @throws RequestException
     */
    public CommonResult recordShare(int articleId) throws IOException, RequestException, JSONException {
        Map<String, Object> map = new HashMap<>();
        map.put("articleId", articleId);
        Log.e("JsonUtil.obj2json(map)", JsonUtil.toJson(map));
        String url = "https://api.app-server.example/v1/article/totalShareNum";
        String stringResult = HttpClient.post(url, JsonUtil.toJson(map));
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        // Failure is reported in the result, the same way collectArticle does it.
        commonResult.setSuccess(jsonObject.getBoolean("resultStatus"));

        if (!jsonObject.getBoolean("resultStatus")) {
            commonResult.setErrorMessage(jsonObject.getString("errorMessage"));
        }

        return commonResult;

    }


    /**
     * 获取comments
     *
     * @param type
     * @param detailId
     * @param pageNo
     * @return
     * @throws IOException
     * @throws RequestException
     * @throws JSONException
     */
    public List<Comment> getComments(String type, int detailId, int pageNo) throws IOException, RequestException, JSONException {
        // type, detailId and pageNo are placed into the query unchanged; a null type becomes the
        // text "null" in the URL.
        String url = String.format("https://api.app-server.example/v1/common/getComments?type=%s&detailId=%s&pageNo=%s", type, detailId, pageNo);
        String stringResult = HttpClient.get(url);
        Log.e("url", url);
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        boolean isSuccess = jsonObject.getBoolean("resultStatus");
        if (!isSuccess) {
            throw new IOException(jsonObject.getString("errorMessage"));
        }
        String resultDataString = jsonObject.getString("resultData");
        // resultData is read as text, and JsonUtil maps it to a list of Comment.
        return JsonUtil.fromJsonList(resultDataString, Comment.class);
    }


    /**
     * 评论
     *
     * @param commentRequest
     * @return
     * @throws IOException
     * @throws RequestException
     * @throws JSONException
     */
    public int addComment(CommentRequest commentRequest) throws IOException, RequestException, JSONException {

        // Only commentType 1 is a top-level comment; any other value, including 0, is sent as a
        // reply. A top-level comment sends a picture that StringUtil.isEmpty reports as empty as
        // an empty string. A reply sends no picture but adds atAccountId, replyTo and lastReplyTo.
        // Int fields are turned into text by concatenating them with "".
        FormBody postParams;
        if (commentRequest.getCommentType() == 1) {
            //普通评论
            postParams = new FormBody.Builder()
                    .add("type", commentRequest.getType() + "")
                    .add("picture", StringUtil.isEmpty(commentRequest.getPicture()) ? "" : commentRequest.getPicture())
                    .add("accountId", commentRequest.getAccountId() + "")
                    .add("detailId", commentRequest.getDetailId() + "")
                    .add("content", commentRequest.getContent()).build();
        } else {
            //回复
            postParams = new FormBody.Builder()
                    .add("type", commentRequest.getType() + "")
                    .add("accountId", commentRequest.getAccountId() + "")
                    .add("content", commentRequest.getContent())
                    .add("atAccountId", commentRequest.getAtAccountId() + "")
                    .add("detailId", commentRequest.getDetailId() + "")
                    .add("replyTo", commentRequest.getReplyTo() + "")
                    .add("lastReplyTo", commentRequest.getLastReplyTo() + "").build();
        }
        String url = "https://api.app-server.example/v1/common/addComment";
        Log.e("评论", commentRequest.toString());
        // Unlike the other methods here, the body is form-encoded through HttpClient.postForm, so
        // the server receives separate fields, not a JSON document.
        String stringResult = HttpClient.postForm(url, postParams);
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        boolean isSuccess = jsonObject.getBoolean("resultStatus");
        // A rejected comment is thrown as an IOException carrying the server's message rather than
        // being returned.
        if (!isSuccess) {
            Log.e("评论", "失败");
            throw new IOException(jsonObject.getString("errorMessage"));
        }
        Log.e("评论", "成功");
        // On success resultData must be an integer or getInt throws a JSONException; it is
        // returned as is, so resultData 57 returns 57.
        return jsonObject.getInt("resultData");
    }
}
