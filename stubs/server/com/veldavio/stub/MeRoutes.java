package com.veldavio.stub;

import static com.veldavio.stub.StubServer.MAPPER;
import static com.veldavio.stub.StubServer.data;
import static com.veldavio.stub.StubServer.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The me module's endpoints (api.foodapp.example): my lists, profile edits, follows, feedback,
 * stores and replies, over the login seed's "accounts" and "meFollows", "meLists", "meStores",
 * "meFeedback" and "meComments" of stubs/data/me.json.
 */
class MeRoutes {
    static final String HOST = "api.foodapp.example";
    /** Rows a page of my lists holds. */
    static final int PAGE_SIZE = 10;

    static void register() {
        for (String name : new String[]{"collectedArticles", "collectedVideos", "likeVideos", "message",
                "commentMessages", "notices", "joinPosts", "likePosts", "likeShowPictures", "likeShortVideos",
                "likeTutorials"}) {
            route("GET", HOST + "/v1/account/my/" + name, request -> page(list(name, request.param("accountId")),
                    request.intParam("pageNo", 1)));
        }
        route("GET", HOST + "/v1/account/my/newFans", request -> {
            ArrayNode rows = MAPPER.createArrayNode();
            for (JsonNode fan : fans(request.intParam("accountId", 0))) {
                rows.addObject().put("avatar", fan.get("avatar").asText()).put("nickname", fan.get("nickName").asText())
                        .put("replyContent", fan.get("personalSign").asText());
            }
            return page(rows, request.intParam("pageNo", 1));
        });
        route("GET", HOST + "/v1/home/store", request -> data.get("meStores"));
        route("POST", HOST + "/v1/account/feedback", request -> {
            ObjectNode feedback = ((ArrayNode) data.get("meFeedback")).addObject();
            feedback.put("accountId", request.intParam("accountId", 0));
            feedback.put("content", request.param("content"));
            return null;
        });
        route("POST", HOST + "/v1/account/updateNickname", request -> update(request, "nickname"));
        route("POST", HOST + "/v1/account/updateAvatar", request -> update(request, "avatar"));
        route("POST", HOST + "/v1/account/updateGender", request -> update(request, "gender"));
        route("POST", HOST + "/v1/account/updatePersonalSign", request -> update(request, "personalSign"));
        route("POST", HOST + "/v1/account/updatePushSetting", request -> update(request, "receivePush"));
        route("GET", HOST + "/v1/account/focusList", request -> focus(request.intParam("accountId", 0)));
        route("GET", HOST + "/v1/account/fansList", request -> fans(request.intParam("accountId", 0)));
        route("GET", HOST + "/v1/account/focusStatus", request -> indexOf(follows(request.intParam("accountId", 0)),
                request.intParam("focusAccountId", 0)) >= 0);
        route("POST", HOST + "/v1/account/changeFocus", request -> {
            String me = request.param("accountId");
            int other = request.intParam("focusAccountId", 0);
            ObjectNode follows = (ObjectNode) data.get("meFollows");
            ArrayNode mine = follows.has(me) ? (ArrayNode) follows.get(me) : follows.putArray(me);
            int at = indexOf(mine, other);
            if ("true".equals(request.param("focus"))) {
                if (at < 0) {
                    mine.add(other);
                }
            } else if (at >= 0) {
                mine.remove(at);
            }
            return null;
        });
        route("POST", HOST + "/v1/common/addComment", request -> {
            ArrayNode comments = (ArrayNode) data.get("meComments");
            ObjectNode comment = comments.addObject();
            for (String name : new String[]{"type", "accountId", "content", "atAccountId", "detailId", "replyTo",
                    "lastReplyTo", "picture"}) {
                comment.put(name, request.param(name));
            }
            int count = 0;
            for (JsonNode each : comments) {
                if (each.path("type").asText().equals(request.param("type"))
                        && each.path("detailId").asText().equals(request.param("detailId"))) {
                    count++;
                }
            }
            return count;
        });
    }

    static ArrayNode list(String name, String accountId) {
        JsonNode lists = data.get("meLists").get(name);
        return lists.has(accountId) ? (ArrayNode) lists.get(accountId) : MAPPER.createArrayNode();
    }

    static ArrayNode page(ArrayNode all, int pageNo) {
        ArrayNode page = MAPPER.createArrayNode();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(all.size(), pageNo * PAGE_SIZE); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** Changes one field of the account, which must exist. */
    static Object update(StubServer.Request request, String field) {
        LoginRoutes.account("accountId", request.param("accountId")).set(field, request.json.get(field));
        return null;
    }

    static ArrayNode follows(int accountId) {
        JsonNode list = data.get("meFollows").get(String.valueOf(accountId));
        return list == null ? MAPPER.createArrayNode() : (ArrayNode) list;
    }

    static int indexOf(ArrayNode ids, int id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).asInt() == id) {
                return i;
            }
        }
        return -1;
    }

    /** A user as the follow and fans lists show them. */
    static ObjectNode profile(int accountId, boolean focusStatus) {
        ObjectNode profile = MAPPER.createObjectNode();
        JsonNode account = LoginRoutes.find("accountId", String.valueOf(accountId));
        account = account == null ? MAPPER.createObjectNode() : account;
        profile.put("accountId", accountId);
        profile.put("avatar", account.path("avatar").asText());
        profile.put("nickName", account.path("nickname").asText());
        profile.put("personalSign", account.path("personalSign").asText());
        profile.put("focusStatus", focusStatus);
        return profile;
    }

    static ArrayNode focus(int accountId) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode id : follows(accountId)) {
            list.add(profile(id.asInt(), true));
        }
        return list;
    }

    static ArrayNode fans(int accountId) {
        ArrayNode list = MAPPER.createArrayNode();
        data.get("meFollows").fields().forEachRemaining(entry -> {
            int fan = Integer.parseInt(entry.getKey());
            if (indexOf((ArrayNode) entry.getValue(), accountId) >= 0) {
                list.add(profile(fan, indexOf(follows(accountId), fan) >= 0));
            }
        });
        return list;
    }
}
