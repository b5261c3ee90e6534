/*
 * Sends account changes for one user to the server as a JSON body and turns the reply's
 * resultStatus and errorMessage into a result. updateNickname and updateAvatar throw on I/O,
 * request or parse failure. updateAvatar also rewrites the profile cached under "userProfile" when
 * the server accepts the change. updateStep runs the same kind of request as a TaskChain step and
 * folds those failures into the CommonResult it returns.
 */
package com.veldavio.standard.module.me.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.util.DataCache;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.me.model.entity.UserProfile;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModel {

    /**
     * A rejection by the server comes back as an unsuccessful result carrying errorMessage, not as
     * an exception. The cached profile is left as it is.
     */
    public CommonResult updateNickname(int accountId, String nickname) throws IOException, RequestException, JSONException {
        String url = "https://api.foodapp.example/v1/account/updateNickname";
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountId",accountId);
        map.put("nickname",nickname);
        Log.e("JsonUtil.obj2json(map)",JsonUtil.toJson(map));
        String stringResult = HttpClient.post(url, JsonUtil.toJson(map));
        Log.e("stringResult",stringResult);
        // Text that is not a JSON object, or a reply without a boolean resultStatus, throws
        // JSONException here or on the next line.
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (!jsonResult.getBoolean("resultStatus")) {
            commonResult.setErrorMessage(jsonResult.getString("errorMessage"));
        }
        return commonResult;
    }

    public boolean updateAvatar(int accountId, String avatarUrl) throws IOException, RequestException, JSONException {
        String url = "https://api.foodapp.example/v1/account/updateAvatar";
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountId",accountId);
        map.put("avatar",avatarUrl);
        Log.e("JsonUtil.obj2json(map)",JsonUtil.toJson(map));
        String stringResult = HttpClient.post(url, JsonUtil.toJson(map));
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (jsonResult.getBoolean("resultStatus")) {
            // On success the cached profile gets the new avatar and is written back under the same
            // key, so later readers of the cache see it.
            UserProfile userProfile = DataCache.getInstance().get("userProfile",UserProfile.class);
            userProfile.setAvatar(avatarUrl);
            DataCache.getInstance().put("userProfile",userProfile);
        }else{
            commonResult.setErrorMessage(jsonResult.getString("errorMessage"));
        }
        // Only the flag is returned, so callers get false for a refusal without the server's
        // message.
        return commonResult.isSuccess();
    }

    /**
     * The worker step that posts one field of the account to api.foodapp.example/v1/account/<path>
     * as JSON; any failure comes back as an unsuccessful result with its message.
     */
    public static TaskChain.AsyncStep<CommonResult> updateStep(final String path, final int accountId, final String field, final Object value) {
        return new TaskChain.AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object input) {
                // Created before the try so the catch can still return it, carrying the
                // exception's message.
                CommonResult commonResult = new CommonResult();
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("accountId", accountId);
                    map.put(field, value);
                    // path is appended to the account base path as given, and field becomes the
                    // JSON key. For example, path updateNickname, id 7, field nickname and value
                    // "Ann" post accountId 7 and nickname Ann there. The step's input is not read.
                    JSONObject jsonResult = new JSONObject(HttpClient.post("https://api.foodapp.example/v1/account/" + path, JsonUtil.toJson(map)));
                    commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
                    if (!commonResult.isSuccess()) {
                        commonResult.setErrorMessage(jsonResult.getString("errorMessage"));
                    }
                } catch (IOException | RequestException | JSONException e) {
                    commonResult.setErrorMessage(e.getMessage());
                }
                return commonResult;
            }
        };
    }
}
