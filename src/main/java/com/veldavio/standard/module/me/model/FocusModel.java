package com.veldavio.standard.module.me.model;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.me.model.entity.FocusAndFansProfile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class FocusModel {
    /**
     * The users an account follows ("focusList") or that follow it ("fansList"), each with
     * whether the account follows them. A false resultStatus becomes an IOException with
     * errorMessage.
     */
    public List<FocusAndFansProfile> getList(String list, int accountId) throws IOException, RequestException, JSONException {
        String url = String.format("https://api.foodapp.example/v1/account/%s?accountId=%s", list, accountId);
        JSONObject jsonResult = new JSONObject(HttpClient.get(url));
        if (!jsonResult.getBoolean("resultStatus")) {
            throw new IOException(jsonResult.getString("errorMessage"));
        }
        return JsonUtil.parseList(jsonResult.getString("resultData"), FocusAndFansProfile.class);
    }

    /**
     * Follows (focus true) or unfollows another account.
     */
    public CommonResult changeFocus(int accountId, int focusAccountId, boolean focus) throws IOException, RequestException, JSONException {
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("focusAccountId", focusAccountId);
        map.put("focus", focus);
        JSONObject jsonResult = new JSONObject(HttpClient.post("https://api.foodapp.example/v1/account/changeFocus", JsonUtil.toJson(map)));
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (!commonResult.isSuccess()) {
            commonResult.setErrorMessage(jsonResult.getString("errorMessage"));
        }
        return commonResult;
    }
}
