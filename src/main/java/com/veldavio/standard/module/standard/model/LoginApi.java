/*
 * Sends the login-related requests: third-party login, phone login with a validation code,
 * requesting a code and loading a user profile. Each method sends its request through HttpClient,
 * logs the raw reply and reads the resultStatus/errorMessage/resultData envelope with org.json.
 * The three CommonResult methods fold server failure into the result, while getUserProfile throws
 * it as an IOException. Nothing is shared between calls.
 */
package com.veldavio.standard.module.standard.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.me.model.entity.UserProfile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi {

    /**
     * 第三方登录接口
     *
     * @param phoneNumber
     * @return
     * @throws IOException
     * @throws RequestException
     */
    public CommonResult thirdLogin(UserProfile account, String phoneNumber, String validateCode) throws IOException, RequestException, JSONException {
        // The map keys become the JSON body fields; openId, unionId, nickname and type are read
        // from account, so account must be non-null.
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
        commonResult.setSuccess(jsonObject.getBoolean("resultStatus"));
        if (!jsonObject.getBoolean("resultStatus")) {
            commonResult.setErrorMessage(jsonObject.getString("errorMessage"));
            // Unlike AccountApi.thirdLogin, a failure here also copies errorCode, so callers can
            // branch on the code; getString throws a JSONException if the reply has no errorCode.
            commonResult.setErrorCode(jsonObject.getString("errorCode"));
        } else {
            // On success the integer resultData is stored as text in errorMessage, so 3051 becomes
            // "3051".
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
            // Same success convention: resultData comes back in errorMessage as a decimal string,
            // and no errorCode is read for plain login failures.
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
        // phoneNumber goes into the query unchanged; a null would appear as the text "null".
        String url = String.format("https://api.app-server.example/v1/common/getValidateCode?phoneNumber=%s", phoneNumber);
        String stringResult = HttpClient.get(url);
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonObject.getBoolean("resultStatus"));

        // Success returns only the flag, and errorMessage stays unset.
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
        String url = String.format("https://api.app-server.example/v1/account/userInfo?accountId=%s", accountId);
        String stringResult = HttpClient.get(url);
        Log.e("stringResult", stringResult);
        JSONObject jsonObject = new JSONObject(stringResult);

        boolean isSuccess = jsonObject.getBoolean("resultStatus");
        // A failed status is thrown as an IOException carrying the server's message; resultData is
        // only read after this check passes.
        if (!isSuccess) {
            throw new IOException(jsonObject.getString("errorMessage"));
        }

        String resultDataString = jsonObject.getString("resultData");

        return JsonUtil.fromJson(resultDataString, UserProfile.class);
    }
}
