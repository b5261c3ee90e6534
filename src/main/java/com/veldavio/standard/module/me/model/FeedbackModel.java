/*
 * Posts a user's feedback text, tagged with the account id, as a JSON body and reports the
 * server's answer as a CommonResult.
 */
package com.veldavio.standard.module.me.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackModel {


    /**
     * A rejected submission comes back as an unsuccessful CommonResult carrying errorMessage. I/O,
     * request and JSON parse errors are thrown instead, so callers must handle both the returned
     * failure and the exceptions.
     */
    public CommonResult submitFeedback(int accountId, String content) throws IOException, RequestException, JSONException {
        String url = "https://api.foodapp.example/v1/account/feedback";
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountId",accountId);
        map.put("content",content);
        Log.e("JsonUtil.obj2json(map)",JsonUtil.toJson(map));
        String stringResult = HttpClient.post(url, JsonUtil.toJson(map));
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (!jsonResult.getBoolean("resultStatus")) {
            commonResult.setErrorMessage(jsonResult.getString("errorMessage"));
        }
        return commonResult;
    }
}
