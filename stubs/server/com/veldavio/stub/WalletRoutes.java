/*
 * The wallet data is held in maps keyed by the account id as text. member() creates a card for an
 * account the first time it is asked for, and list() does the same for per-account prize and
 * exchange rows. An exchange passes through member() and exchange(): it spends points, lowers
 * stock and adds a record before the route fills in that record's fields.
 */
package com.veldavio.stub;

import static com.veldavio.stub.StubServer.MAPPER;
import static com.veldavio.stub.StubServer.data;
import static com.veldavio.stub.StubServer.page;
import static com.veldavio.stub.StubServer.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for the wallet endpoints (api.foodapp.example): member card, top-up options and orders,
 * prizes and their claims, the delivery address, and the points mall with its exchanges, over the
 * "wallet*" keys of stubs/data/wallet.json. An account without a card gets a zero card at its first
 * visit. A top-up order stays unpaid: no payment reaches this server.
 */
class WalletRoutes {
    static final String HOST = "api.foodapp.example";

    static void register() {
        route("GET", HOST + "/v1/account/vipCenter", request -> member(request));
        route("GET", HOST + "/v1/account/depositTypes", request -> {
            ObjectNode reply = MAPPER.createObjectNode();
            reply.put("balance", member(request).get("balance").asInt());
            reply.set("depositTypes", data.get("walletDepositTypes"));
            return reply;
        });
        route("POST", HOST + "/v1/account/depositOrder", request -> {
            find(data.get("walletDepositTypes"), "depositId", request.intParam("depositId", 0), "充值金额不存在");
            ArrayNode orders = (ArrayNode) data.get("walletOrders");
            String orderId = "D" + (orders.size() + 1);
            orders.addObject().put("orderId", orderId).put("accountId", request.intParam("accountId", 0))
                    .put("payId", request.param("payId")).put("depositId", request.intParam("depositId", 0))
                    .put("paid", false);
            ObjectNode reply = MAPPER.createObjectNode();
            if ("WX".equals(request.param("payId"))) {
                // In a real WeChat Pay prepay reply, prepayId is issued by WeChat and sign is
                // computed over the other fields. Here prepayId and nonceStr are built from the
                // order id, and sign is the fixed text "unsigned".
                return reply.put("appId", "YOUR_WECHAT_APP_ID").put("partnerId", "1900000109")
                        .put("prepayId", "wx" + orderId).put("nonceStr", orderId)
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("packageValue", "Sign=WXPay").put("sign", "unsigned");
            }
            // A real Alipay app order string carries the full signed request. This one holds only
            // out_trade_no.
            return reply.put("orderInfo", "out_trade_no=" + orderId);
        });
        route("GET", HOST + "/v1/account/my/rewards", request -> page(list("walletPrizes", request),
                request.intParam("pageNo", 1)));
        route("POST", HOST + "/v1/account/receiveReward", request -> {
            ObjectNode prize = find(list("walletPrizes", request), "rewardId", request.intParam("rewardId", 0),
                    "奖励不存在");
            if (prize.get("receivedStatus").asBoolean()) {
                throw new StubServer.Failure("你已领取过该奖励", "REWARD_RECEIVED");
            }
            prize.put("receivedStatus", true).put("receiveType", request.param("type"));
            if ("FREIGHTCOLLECT".equals(request.param("type"))) {
                ObjectNode address = ((ObjectNode) data.get("walletAddresses")).putObject(request.param("accountId"));
                address.put("recipientName", request.param("name")).put("phoneNumber", request.param("phone"))
                        .put("province", request.param("province")).put("city", request.param("city"))
                        .put("district", request.param("area")).put("detailAddress", request.param("detail"));
            }
            return null;
        });
        route("GET", HOST + "/v1/account/address", request -> data.get("walletAddresses").get(request.param("accountId")));
        route("GET", HOST + "/v1/integral/mall", request -> {
            ObjectNode reply = MAPPER.createObjectNode();
            reply.put("point", member(request).get("point").asInt());
            reply.set("commodities", data.get("walletCommodities"));
            reply.set("coupons", data.get("walletCoupons"));
            return reply;
        });
        route("GET", HOST + "/v1/integral/commodity", request -> find(data.get("walletCommodities"), "commodityId",
                request.intParam("commodityId", 0), "积分兑换商品不存在"));
        route("GET", HOST + "/v1/integral/coupon", request -> find(data.get("walletCoupons"), "couponId",
                request.intParam("couponId", 0), "优惠券不存在"));
        route("GET", HOST + "/v1/integral/stores", request -> data.get("walletStores"));
        route("POST", HOST + "/v1/integral/exchangeCoupon", request -> {
            ObjectNode coupon = find(data.get("walletCoupons"), "couponId", request.intParam("couponId", 0),
                    "优惠券不存在");
            ObjectNode record = exchange(request, coupon);
            record.put("exchangeName", "优惠券").put("couponName", "满" + coupon.get("couponLimit").asInt() / 100
                    + "减" + coupon.get("deductAmount").asInt() / 100).put("endTime", coupon.get("endTime").asText())
                    .put("exchangeTag", "COMMON").put("status", "UNUSE").put("couponNo", "C" + record.get("exchangeId"));
            return null;
        });
        route("POST", HOST + "/v1/integral/exchangeCommodity", request -> {
            ObjectNode commodity = find(data.get("walletCommodities"), "commodityId",
                    request.intParam("commodityId", 0), "积分兑换商品不存在");
            boolean pickup = "HELPYOURSELF".equals(request.param("giveWay"));
            String storeName = pickup ? find(data.get("walletStores"), "storeId", request.intParam("storeId", 0),
                    "门店不存在").get("storeName").asText() : null;
            if (!pickup && (isEmpty(request.param("name")) || isEmpty(request.param("addressDetail")))) {
                throw new StubServer.Failure("请填写收货地址", "NO_ADDRESS");
            }
            ObjectNode record = exchange(request, commodity);
            record.put("exchangeName", commodity.get("commodityName").asText()).put("storeName", storeName)
                    .put("endTime", "").put("exchangeTag", request.param("giveWay"))
                    .put("status", pickup ? "WAIT_TAKE" : "WAIT_DELIVER");
            for (String name : new String[]{"name", "phone", "province", "city", "region", "addressDetail"}) {
                record.put(name, request.param(name));
            }
            return null;
        });
        route("GET", HOST + "/v1/integral/exchangeRecords", request -> page(list("walletExchanges", request),
                request.intParam("pageNo", 1)));
        route("POST", HOST + "/v1/integral/confirmReceived", request -> {
            ObjectNode record = find(list("walletExchanges", request), "exchangeId",
                    request.intParam("exchangeId", 0), "兑换记录不存在");
            if (!"WAIT_TAKE".equals(record.get("status").asText())) {
                throw new StubServer.Failure("该兑换无需确认领取", "NOT_WAIT_TAKE");
            }
            record.put("status", "EXCHANGED");
            return null;
        });
    }

    /** The account's card; an account the login routes know and that has none gets a zero card. */
    private static ObjectNode member(StubServer.Request request) {
        ObjectNode members = (ObjectNode) data.get("walletMembers");
        String accountId = request.param("accountId");
        if (!members.has(accountId)) {
            ObjectNode account = LoginRoutes.find("accountId", accountId);
            if (account == null) {
                throw new StubServer.Failure("会员不存在", "NO_MEMBER");
            }
            members.putObject(accountId).put("balance", 0).put("point", 0).put("rank", 1)
                    .put("nickName", account.path("nickname").asText()).put("avatar", account.path("avatar").asText())
                    .put("vipNo", String.format("88%06d", account.get("accountId").asInt())).put("vipNoBarCode", "");
        }
        return (ObjectNode) members.get(accountId);
    }

    /** The account's rows under key, made empty at first use. */
    private static ArrayNode list(String key, StubServer.Request request) {
        ObjectNode lists = (ObjectNode) data.get(key);
        String accountId = request.param("accountId");
        return lists.has(accountId) ? (ArrayNode) lists.get(accountId) : lists.putArray(accountId);
    }

    private static ObjectNode find(JsonNode rows, String idName, int id, String missing) {
        for (JsonNode row : rows) {
            if (row.get(idName).asInt() == id) {
                return (ObjectNode) row;
            }
        }
        throw new StubServer.Failure(missing, "NOT_FOUND");
    }

    /** Spends the item's points and one of its stock, and adds a record at the top of the list. */
    private static ObjectNode exchange(StubServer.Request request, ObjectNode item) {
        ObjectNode member = member(request);
        int cost = item.get("consumeIntegral").asInt();
        if (item.get("remain").asInt() <= 0) {
            throw new StubServer.Failure("已兑完", "SOLD_OUT");
        }
        if (member.get("point").asInt() < cost) {
            throw new StubServer.Failure("积分不足", "NO_ENOUGH_POINT");
        }
        member.put("point", member.get("point").asInt() - cost);
        item.put("remain", item.get("remain").asInt() - 1);
        int next = data.get("walletNextExchangeId").asInt();
        data.put("walletNextExchangeId", next + 1);
        return list("walletExchanges", request).insertObject(0).put("exchangeId", next).put("consumeIntegral", cost);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
