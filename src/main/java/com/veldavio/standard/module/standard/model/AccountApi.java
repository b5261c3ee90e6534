/*
 * Wraps the account endpoints of the app server: third-party and phone login, validation codes,
 * profile lookup, the latest-version check and device reporting. Each method builds its request,
 * either as a map serialized by JsonUtil into a POST body or as query parameters formatted into
 * the URL for a GET. It sends the request through HttpClient, logs the raw reply and parses it
 * with org.json. Every reply is read as the same envelope: a boolean resultStatus, an errorMessage
 * on failure and a resultData payload on success. The methods share no state, so they can be
 * called in any order, but each handles failure in its own way.
 */
package com.veldavio.standard.module.standard.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.me.model.entity.UserProfile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

    /**
     * 第三方登录接口
     *
     * @param phoneNumber
     * @return
     * @throws IOException
     * @throws RequestException
     */
    public CommonResult thirdLogin(UserProfile account, String phoneNumber, String validateCode) throws IOException, RequestException, JSONException {
        // Fields go into a map that JsonUtil serializes as the POST body; the third-party identity
        // fields are read from account, so account must be non-null or these calls throw a
        // NullPointerException.
        Map<String, Object> map = new HashMap<>();
        map.put("username", phoneNumber);
        map.put("validateCode", validateCode);
        map.put("openId", account.getOpenId());
        map.put("unionId", account.getUnionId());
        map.put("openId", account.getOpenId());
        map.put("nickname", account.getNickname());
        map.put("type", account.getLoginType());
        String url = "https://api.app-server.example/v1/account/thirdLogin";
        String stringResult = HttpClient.post(url, JsonUtil.toJson(map));
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        // A missing or non-boolean resultStatus makes getBoolean throw a JSONException, which
        // escapes to the caller instead of becoming a failed result.
        commonResult.setSuccess(jsonObject.getBoolean("resultStatus"));
        if (!jsonObject.getBoolean("resultStatus")) {
            commonResult.setErrorMessage(jsonObject.getString("errorMessage"));
        } else {
            // On success the integer resultData is carried back as text in the errorMessage field,
            // so a reply with resultData 1024 returns success with errorMessage "1024"; callers
            // must read the value from there.
            commonResult.setErrorMessage(jsonObject.getInt("resultData") + "");
        }
        return commonResult;
    }

    /**
     * 登录接口
     *
     * @param phoneNumber
     * @return
     * @throws IOException
     * @throws RequestException
     */
    public CommonResult login(String phoneNumber, String validateCode) throws IOException, RequestException, JSONException {
        Map<String, Object> map = new HashMap<>();
        map.put("username", phoneNumber);
        map.put("validateCode", validateCode);
        String url = "https://api.app-server.example/v1/account/login";
        String stringResult = HttpClient.post(url, JsonUtil.toJson(map));
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonObject.getBoolean("resultStatus"));
        if (!jsonObject.getBoolean("resultStatus")) {
            commonResult.setErrorMessage(jsonObject.getString("errorMessage"));
        } else {
            // Same convention as thirdLogin: a reply {resultStatus: true, resultData: 7} returns
            // success with errorMessage "7", and a non-integer resultData makes getInt throw a
            // JSONException.
            commonResult.setErrorMessage(jsonObject.getInt("resultData") + "");
        }
        return commonResult;
    }


    /**
     * 获取验证码
     *
     * @param phoneNumber
     * @return
     * @throws IOException
     * @throws RequestException
     */
    public CommonResult getValidateCode(String phoneNumber) throws IOException, RequestException, JSONException {
        // The phone number is inserted into the query by String.format as given, with no encoding
        // step, and a null would appear as the text "null".
        String url = String.format("https://api.app-server.example/v1/common/getValidateCode?phoneNumber=%s", phoneNumber);
        String stringResult = HttpClient.get(url);
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonObject.getBoolean("resultStatus"));

        // Only failure fills errorMessage; on success the result carries just the flag and any
        // resultData in the reply is ignored.
        if (!jsonObject.getBoolean("resultStatus")) {
            commonResult.setErrorMessage(jsonObject.getString("errorMessage"));
        }
        return commonResult;
    }

    /**
     * 获取用户信息
     *
     * @param accountId
     * @return
     * @throws IOException
     * @throws RequestException
     */
    public UserProfile getUserProfile(int accountId) throws IOException, RequestException, JSONException {
        // %s on an int gives its decimal form, so accountId 15 yields a query of accountId=15.
        String url = String.format("https://api.app-server.example/v1/account/userInfo?accountId=%s", accountId);
        String stringResult = HttpClient.get(url);
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);

        boolean isSuccess = jsonObject.getBoolean("resultStatus");
        // Unlike the CommonResult methods, a server-side failure here is thrown as an IOException
        // carrying the server's errorMessage, so callers handle it together with network errors.
        if (!isSuccess) {
            throw new IOException(jsonObject.getString("errorMessage"));
        }

        // resultData is only read after the status check passes; it is taken as text and mapped
        // onto UserProfile by JsonUtil.
        String resultDataString = jsonObject.getString("resultData");

        return JsonUtil.fromJson(resultDataString, UserProfile.class);
    }

    /**
     * 查询最新版本号
     *
     * @param packageName
     * @param versionCode
     * @return
     */
    public AppVersionInfo getLatestVersion(String packageName, String versionCode) throws IOException, RequestException, JSONException {
        String url = String.format("https://api.app-server.example/v1/home/version/latest?packageName=%s&versionCode=%s&s&osType=%s", packageName, versionCode, "ANDROID");
        Log.e("requestUrl", "query new version:" + url);
        String stringResult = HttpClient.get(url);
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        boolean isSuccess = jsonObject.getBoolean("resultStatus");

        // A failed lookup returns null rather than throwing, so callers must null-check the
        // version info before using it.
        if (!isSuccess) {
            return null;
        }

        String resultDataString = jsonObject.getString("resultData");
        return JsonUtil.fromJson(resultDataString, AppVersionInfo.class);
    }

    /**
     * 上传手机设备信息
     *
     * @param deviceToken
     * @return
     * @throws IOException
     * @throws RequestException
     */
    public CommonResult reportDeviceInfo(int accountId, String clientType, String deviceToken) throws IOException, RequestException, JSONException {
        Log.e("stringResult", "uploadPhoneInfo---" + deviceToken);
        Map<String, Object> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("clientType", clientType);
        map.put("deviceToken", deviceToken);
        Log.e("stringResult", JsonUtil.toJson(map));
        String url = "https://api.app-server.example/v1/account/deviceInfo/report";
        String stringResult = HttpClient.post(url, JsonUtil.toJson(map));
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonObject.getBoolean("resultStatus"));
        // Only the flag and, on failure, the server message are returned; the reply's resultData
        // is not read.
        if (!jsonObject.getBoolean("resultStatus")) {
            commonResult.setErrorMessage(jsonObject.getString("errorMessage"));
        }
        return commonResult;
    }
}
