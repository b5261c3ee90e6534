/*
 * Sends the profile requests as blocking HttpClient calls and reads each JSON reply's resultStatus
 * into a result. bindPhone and updateProfile post a map of UserProfile fields and return a
 * CommonResult; getTags returns the parsed TagModel. Malformed replies surface as JSONException
 * for the caller to handle.
 */
package com.veldavio.standard.module.me.model;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.me.model.entity.TagModel;
import com.veldavio.standard.module.me.model.entity.UserProfile;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile calls of the code screen and the first-time profile: bind a phone, the tags to
 * pick from, and saving the picked tags.
 */
public class ProfileModel {

    /**
     * Binds the code's phone to the profile's account (or third-party identity). On success
     * resultData holds the account's profile as JSON.
     */
    public CommonResult bindPhone(UserProfile profile, String validateCode) throws IOException, RequestException, JSONException {
        String url = "https://api.foodapp.example/v1/account/bindPhone";
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountId", profile.getAccountId());
        map.put("phoneNumber", profile.getPhoneNumber());
        map.put("validateCode", validateCode);
        map.put("openId", profile.getOpenId());
        // The third-party fields are sent as they stand, null included; JsonUtil decides how null
        // values are written.
        map.put("unionId", profile.getUnionId());
        map.put("nickname", profile.getNickname());
        // The server key here is "type", not "loginType".
        map.put("type", profile.getLoginType());
        JSONObject jsonResult = new JSONObject(HttpClient.post(url, JsonUtil.toJson(map)));
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        // resultData is read only on success, where it holds the profile; a failed reply keeps
        // only errorMessage.
        if (commonResult.isSuccess()) {
            commonResult.setResultData(jsonResult.getString("resultData"));
        } else {
            commonResult.setErrorMessage(jsonResult.getString("errorMessage"));
        }
        return commonResult;
    }

    /**
     * The interest, age and job tags; null when the server refuses.
     */
    public TagModel getTags() throws IOException, RequestException, JSONException {
        JSONObject jsonResult = new JSONObject(HttpClient.get("https://api.foodapp.example/v1/home/tags"));
        // A refusal gives null rather than an exception, so the caller must handle a missing tag
        // set.
        if (!jsonResult.getBoolean("resultStatus")) {
            return null;
        }
        return JsonUtil.fromJson(jsonResult.getString("resultData"), TagModel.class);
    }

    /**
     * Saves the profile's age, job and interest tags.
     */
    public CommonResult updateProfile(UserProfile profile) throws IOException, RequestException, JSONException {
        String url = "https://api.foodapp.example/v1/account/updateProfile";
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountId", profile.getAccountId());
        map.put("ageTag", profile.getAgeTag());
        map.put("jobTag", profile.getJobTag());
        // interestTags is sent as the single string UserProfile holds, not as a list.
        map.put("interestTags", profile.getInterestTags());
        JSONObject jsonResult = new JSONObject(HttpClient.post(url, JsonUtil.toJson(map)));
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        // Only success and errorMessage are kept; any resultData in the reply is ignored.
        if (!commonResult.isSuccess()) {
            commonResult.setErrorMessage(jsonResult.getString("errorMessage"));
        }
        return commonResult;
    }
}
