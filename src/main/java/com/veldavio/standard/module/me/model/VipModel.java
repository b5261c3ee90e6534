/*
 * Holds the member-centre requests and the two reply helpers that IntegralModel reuses. Reads go
 * through resultData, which yields the resultData string or null on refusal, and then through
 * JsonUtil; writes go through commonResult. createDepositOrder alone returns the raw reply and
 * leaves the payment-order parsing to its caller. parse is the single point where an unparseable
 * reply becomes an IOException.
 */
package com.veldavio.standard.module.me.model;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.me.model.entity.ChargeBalanceModel;
import com.veldavio.standard.module.me.model.entity.MyAddressProfile;
import com.veldavio.standard.module.me.model.entity.MyPrizeProfile;
import com.veldavio.standard.module.me.model.entity.VipCenterProfile;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member card, top-up, prizes and delivery address. A read the server refuses gives null.
 */
public class VipModel {
    /**
     * Unlike IntegralModel's HOST, this base carries no version, so each path below begins with
     * /v1.
     */
    private static final String HOST = "https://api.foodapp.example";

    public VipCenterProfile getVipCenterProfile(int accountId) throws IOException, RequestException {
        return JsonUtil.fromJson(resultData(HttpClient.get(HOST + "/v1/account/vipCenter?accountId=" + accountId)),
                VipCenterProfile.class);
    }

    public ChargeBalanceModel getDepositTypes(int accountId) throws IOException, RequestException {
        return JsonUtil.fromJson(resultData(HttpClient.get(HOST + "/v1/account/depositTypes?accountId=" + accountId)),
                ChargeBalanceModel.class);
    }

    /**
     * The server's whole reply: resultData holds the WeChat order or the Alipay orderInfo.
     */
    public String createDepositOrder(int accountId, String payId, int depositId) throws IOException, RequestException {
        Map<String, Object> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("payId", payId);
        map.put("depositId", depositId);
        return HttpClient.post(HOST + "/v1/account/depositOrder", JsonUtil.toJson(map));
    }

    public List<MyPrizeProfile> getPrizes(int accountId, int page) throws IOException, RequestException {
        // page is sent as pageNo; a refused page gives null, not an empty list.
        String data = resultData(HttpClient.get(HOST + "/v1/account/my/rewards?accountId=" + accountId + "&pageNo=" + page));
        return data == null ? null : JsonUtil.parseList(data, MyPrizeProfile.class);
    }

    /**
     * Claims a reward; the claim by express carries the address (name, phone, province, city,
     * area, detail).
     */
    public CommonResult receiveReward(Map<String, Object> claim) throws IOException, RequestException {
        // The claim map is sent as it is, so its keys must already match what the endpoint reads.
        return commonResult(HttpClient.post(HOST + "/v1/account/receiveReward", JsonUtil.toJson(claim)));
    }

    public MyAddressProfile getAddress(int accountId) throws IOException, RequestException {
        return JsonUtil.fromJson(resultData(HttpClient.get(HOST + "/v1/account/address?accountId=" + accountId)),
                MyAddressProfile.class);
    }

    /**
     * A reply that is not JSON counts as a failed request.
     */
    static String resultData(String reply) throws IOException {
        JSONObject json = parse(reply);
        // Both conditions must hold; e.g. {"resultStatus":true,"resultData":null} still gives
        // null. optBoolean treats a missing flag as false, so a reply without resultStatus also
        // gives null.
        return json.optBoolean("resultStatus") && !json.isNull("resultData") ? json.optString("resultData") : null;
    }

    static CommonResult commonResult(String reply) throws IOException {
        JSONObject json = parse(reply);
        CommonResult result = new CommonResult();
        result.setSuccess(json.optBoolean("resultStatus"));
        // errorMessage is copied even on success; optString turns a missing one into an empty
        // string rather than null.
        result.setErrorMessage(json.optString("errorMessage"));
        return result;
    }

    private static JSONObject parse(String reply) throws IOException {
        try {
            // Wrapping JSONException lets the callers declare only IOException and
            // RequestException.
            return new JSONObject(reply);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
