/*
 * Wraps the points-mall endpoints under one host, each call a blocking HttpClient request. Reads
 * unwrap the reply with VipModel.resultData and deserialize with JsonUtil. Writes send a JSON body
 * and turn the reply into a CommonResult with VipModel.commonResult. Both helpers turn a reply
 * that is not JSON into an IOException.
 */
package com.veldavio.standard.module.me.model;

import static com.veldavio.standard.module.me.model.VipModel.commonResult;
import static com.veldavio.standard.module.me.model.VipModel.resultData;

import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.index.model.entity.CommodityDetailModel;
import com.veldavio.standard.module.index.model.entity.CouponDetailModel;
import com.veldavio.standard.module.index.model.entity.ExchangeCommodityRequest;
import com.veldavio.standard.module.index.model.entity.ExchangeRecord;
import com.veldavio.standard.module.index.model.entity.IntegralMallModel;
import com.veldavio.standard.module.index.model.entity.Store;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
/**
 * The points mall: my points, its items and coupons, exchanges and their records. A read the
 * server refuses gives null.
 */
public class IntegralModel {
    private static final String HOST = "https://api.foodapp.example/v1/integral";

    public IntegralMallModel getMall(int accountId) throws IOException, RequestException {
        // getMall, getCommodity and getCoupon hand resultData's null straight to
        // JsonUtil.fromJson, unlike the list reads, which check for null first.
        return JsonUtil.fromJson(resultData(HttpClient.get(HOST + "/mall?accountId=" + accountId)), IntegralMallModel.class);
    }

    public CommodityDetailModel getCommodity(int commodityId) throws IOException, RequestException {
        return JsonUtil.fromJson(resultData(HttpClient.get(HOST + "/commodity?commodityId=" + commodityId)),
                CommodityDetailModel.class);
    }

    public CouponDetailModel getCoupon(int couponId) throws IOException, RequestException {
        return JsonUtil.fromJson(resultData(HttpClient.get(HOST + "/coupon?couponId=" + couponId)), CouponDetailModel.class);
    }

    public List<Store> getStores() throws IOException, RequestException {
        String data = resultData(HttpClient.get(HOST + "/stores"));
        // Checked for null because a refused read carries no list to parse.
        return data == null ? null : JsonUtil.parseList(data, Store.class);
    }

    public List<ExchangeRecord> getExchangeRecords(int accountId, int page) throws IOException, RequestException {
        // page goes out as pageNo; e.g. accountId 3 and page 2 request
        // /exchangeRecords?accountId=3&pageNo=2.
        String data = resultData(HttpClient.get(HOST + "/exchangeRecords?accountId=" + accountId + "&pageNo=" + page));
        return data == null ? null : JsonUtil.parseList(data, ExchangeRecord.class);
    }

    public CommonResult exchangeCoupon(int couponId, int accountId) throws IOException, RequestException {
        Map<String, Object> map = new HashMap<>();
        map.put("couponId", couponId);
        map.put("accountId", accountId);
        // commonResult always copies errorMessage, so the returned result carries the server's
        // message even on success.
        return commonResult(HttpClient.post(HOST + "/exchangeCoupon", JsonUtil.toJson(map)));
    }

    public CommonResult exchangeCommodity(ExchangeCommodityRequest request) throws IOException, RequestException {
        // The request object is serialized whole, so every field JsonUtil writes reaches the
        // server.
        return commonResult(HttpClient.post(HOST + "/exchangeCommodity", JsonUtil.toJson(request)));
    }

    public CommonResult confirmReceived(int accountId, int exchangeId) throws IOException, RequestException {
        Map<String, Object> map = new HashMap<>();
        map.put("accountId", accountId);
        map.put("exchangeId", exchangeId);
        // Built the same way as exchangeCoupon's body, keyed by accountId and exchangeId.
        return commonResult(HttpClient.post(HOST + "/confirmReceived", JsonUtil.toJson(map)));
    }
}
