/*
 * Sign-in and profile handlers over the shared "accounts" list. sendCode and signIn are
 * synchronized on the class, so issuing, checking and removing a code never run at the same time.
 * A phone login must follow sendCode for that phone, because signIn takes the six-digit code from
 * "validateCodes" and removes it on a match. The account used is the phone's, else the openId's or
 * accountId's, else a new one with the next free id. updateProfile copies only the listed fields
 * that are sent and clears newAccount.
 */
package com.veldavio.stub;

import static com.veldavio.stub.StubServer.MAPPER;
import static com.veldavio.stub.StubServer.data;
import static com.veldavio.stub.StubServer.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;

/**
 * Stand-in endpoints of sign-in and the first-time profile. Accounts live in data "accounts";
 * a code sent to a phone is kept in data "validateCodes" under that phone (nothing is texted:
 * a run reads it there) and is used up by the login that presents it.
 */
class LoginRoutes {
    private static final SecureRandom random = new SecureRandom();
    private static final String[] EDITABLE = {"ageTag", "jobTag", "interestTags", "gender", "personalSign", "nickname"};

    static void register() {
        route("GET", "api.app-server.example/v1/common/getValidateCode", request -> sendCode(request.param("phoneNumber")));
        route("POST", "api.app-server.example/v1/account/login", request -> {
            if (empty(request.param("username"))) {
                throw new StubServer.Failure("请输入手机号码", "100100");
            }
            return signIn(request, request.param("username")).get("accountId");
        });
        route("POST", "api.app-server.example/v1/account/thirdLogin",
                request -> signIn(request, request.param("username")).get("accountId"));
        route("GET", "api.app-server.example/v1/account/userInfo", request -> account("accountId", request.param("accountId")));
        route("POST", "api.app-server.example/v1/account/deviceInfo/report", request -> {
            account("accountId", request.param("accountId")).put("clientType", request.param("clientType"))
                    .put("deviceToken", request.param("deviceToken"));
            return null;
        });
        route("POST", "api.foodapp.example/v1/account/bindPhone", request -> signIn(request, request.param("phoneNumber")));
        route("GET", "api.foodapp.example/v1/home/tags", request -> data.get("profileTags"));
        route("POST", "api.foodapp.example/v1/account/updateProfile", request -> {
            ObjectNode account = account("accountId", request.param("accountId"));
            for (String field : EDITABLE) {
                if (request.param(field) != null) {
                    account.put(field, request.param(field));
                }
            }
            account.put("newAccount", false);
            return null;
        });
    }

    private static synchronized Object sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new StubServer.Failure("手机号码格式不正确", "100101");
        }
        codes().put(phone, String.format("%06d", random.nextInt(1000000)));
        return null;
    }

    /**
     * The account of a phone login, or of a third-party one (openId): with no phone given, a known
     * third-party account that has a phone; else the phone's account, after its code is checked,
     * made if new and bound to the third-party identity if one is given.
     */
    private static synchronized ObjectNode signIn(StubServer.Request request, String phone) {
        String openId = request.param("openId");
        ObjectNode account = empty(openId) ? null : find("openId", openId);
        if (empty(phone)) {
            if (account == null || empty(account.path("phoneNumber").asText())) {
                throw new StubServer.Failure("请先绑定手机号", "100110");
            }
            return account;
        }
        JsonNode code = codes().get(phone);
        if (code == null || !code.asText().equals(request.param("validateCode"))) {
            throw new StubServer.Failure("验证码错误", "100102");
        }
        codes().remove(phone);
        ObjectNode byPhone = find("phoneNumber", phone);
        if (byPhone == null) {
            byPhone = account != null ? account : find("accountId", request.param("accountId"));
        }
        if (byPhone == null) {
            byPhone = newAccount(empty(request.param("nickname")) ? "用户" + phone.substring(7) : request.param("nickname"));
        }
        byPhone.put("phoneNumber", phone).put("userName", phone);
        if (!empty(openId)) {
            byPhone.put("openId", openId).put("unionId", request.param("unionId")).put("loginType", request.param("type"));
        }
        return byPhone;
    }

    private static ObjectNode newAccount(String nickname) {
        int id = 1;
        for (JsonNode account : data.withArray("accounts")) {
            id = Math.max(id, account.get("accountId").asInt() + 1);
        }
        ObjectNode account = data.withArray("accounts").addObject();
        account.put("accountId", id).put("nickname", nickname).put("avatar", "").put("gender", "")
                .put("ageTag", "").put("jobTag", "").put("interestTags", "").put("personalSign", "")
                .put("focusNum", 0).put("newAccount", true);
        account.set("message", MAPPER.createObjectNode().put("newCommentNum", 0).put("newFansNum", 0).put("newNoticeNum", 0));
        return account;
    }

    /** The account whose field has this value, or null. */
    static ObjectNode find(String field, String value) {
        for (JsonNode account : data.withArray("accounts")) {
            if (account.path(field).asText().equals(value)) {
                return (ObjectNode) account;
            }
        }
        return null;
    }

    static ObjectNode account(String field, String value) {
        ObjectNode account = find(field, value);
        if (account == null) {
            throw new StubServer.Failure("用户不存在", "100103");
        }
        return account;
    }

    private static ObjectNode codes() {
        return (ObjectNode) data.get("validateCodes");
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
