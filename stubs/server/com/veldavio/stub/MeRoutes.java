/*
 * Registers each me-module route on StubServer and answers it from the shared data tree, so writes
 * by one route (follows, profile fields, feedback) show up in later reads until the server stops.
 * A missing pageNo means page 1. A missing accountId falls back to 0, except in the named lists
 * and changeFocus, which key by the raw string. Follow state is one map from a follower's id to
 * the ids they follow, so fans are found by scanning every entry. The liked-videos page is
 * regrouped by publish week, and only consecutive videos of the same week share a group.
 */
package com.veldavio.stub;

import static com.veldavio.stub.StubServer.MAPPER;
import static com.veldavio.stub.StubServer.data;
import static com.veldavio.stub.StubServer.page;
import static com.veldavio.stub.StubServer.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the me module's endpoints (api.foodapp.example): my lists, profile edits, follows,
 * feedback, stores and replies. My collected and liked videos, collected articles and messages
 * (replies to my comments) are read from the videos' and articles' own state, and a reply goes to
 * the comments of its video or article; the rest is over the login seed's "accounts" and
 * "meFollows", "meLists", "meStores" and "meFeedback" of stubs/data/me.json.
 */
class MeRoutes {
    static final String HOST = "api.foodapp.example";

    static void register() {
        for (String name : new String[]{"commentMessages", "notices", "joinPosts", "likePosts", "likeShowPictures",
                "likeShortVideos", "likeTutorials"}) {
            route("GET", HOST + "/v1/account/my/" + name, request -> page(list(name, request.param("accountId")),
                    request.intParam("pageNo", 1)));
        }
        route("GET", HOST + "/v1/account/my/collectedVideos", request -> VideohubRoutes.page(
                VideohubRoutes.videosOf("collectedBy", request.intParam("accountId", 0)), request));
        route("GET", HOST + "/v1/account/my/likeVideos", request -> weeks(VideohubRoutes.page(
                VideohubRoutes.videosOf("likedBy", request.intParam("accountId", 0)), request)));
        route("GET", HOST + "/v1/account/my/collectedArticles", request -> {
            ArrayNode articles = MAPPER.createArrayNode();
            for (JsonNode id : ArticleRoutes.collects(request.intParam("accountId", 0))) {
                articles.add(ArticleRoutes.article(id.asInt()));
            }
            return page(articles, request.intParam("pageNo", 1));
        });
        route("GET", HOST + "/v1/account/my/message", request -> page(messages(request.intParam("accountId", 0)),
                request.intParam("pageNo", 1)));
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
        // A reply from my messages, kept with the comments of its video or article.
        route("POST", HOST + "/v1/common/addComment", request -> "VIDEO".equals(request.param("type"))
                ? VideohubRoutes.addComment(request) : ArticleRoutes.addComment(request));
    }

    /** Liked videos, newest first, grouped by the week (Monday to Sunday) they were published in. */
    static ArrayNode weeks(ArrayNode videos) {
        ArrayNode weeks = MAPPER.createArrayNode();
        ObjectNode week = null;
        for (JsonNode video : videos) {
            LocalDate monday = LocalDate.parse(video.path("createTime").asText().substring(0, 10)).with(DayOfWeek.MONDAY);
            String begin = monday + " 00:00:00";
            if (week == null || !begin.equals(week.path("beginTime").asText())) {
                week = weeks.addObject().put("beginTime", begin).put("endTime", monday.plusDays(6) + " 23:59:59");
            }
            week.withArray("videoList").add(video);
        }
        return weeks;
    }

    /** Replies by others to the account's comments on videos and articles, newest first. */
    static ArrayNode messages(int accountId) {
        List<ObjectNode> messages = new ArrayList<>();
        for (JsonNode comment : data.withArray("vhComments")) {
            replies(comment, comment.path("type").asText(), accountId, messages);
        }
        for (JsonNode comment : data.withArray("articleComments")) {
            replies(comment, "ARTICLE", accountId, messages);
        }
        messages.sort(Comparator.comparing((ObjectNode message) -> message.path("replyTime").asText()).reversed());
        return MAPPER.valueToTree(messages);
    }

    private static void replies(JsonNode comment, String type, int accountId, List<ObjectNode> into) {
        if (comment.path("accountId").asInt() != accountId) {
            return;
        }
        for (JsonNode reply : comment.path("commentReplies")) {
            if (reply.path("accountId").asInt() != accountId) {
                JsonNode author = LoginRoutes.find("accountId", reply.path("accountId").asText());
                into.add(MAPPER.createObjectNode().put("avatar", author == null ? "" : author.path("avatar").asText())
                        .put("nickname", reply.path("accountName").asText()).put("replyTime", reply.path("createTime").asText())
                        .put("replyContent", reply.path("content").asText()).put("commentContent", comment.path("content").asText())
                        .put("detailId", comment.path("detailId").asInt()).put("type", type)
                        .put("accountId", reply.path("accountId").asInt()).put("replyTo", comment.path("commentId").asInt())
                        .put("lastReplyTo", reply.path("replyId").asInt()));
            }
        }
    }

    static ArrayNode list(String name, String accountId) {
        JsonNode lists = data.get("meLists").get(name);
        return lists.has(accountId) ? (ArrayNode) lists.get(accountId) : MAPPER.createArrayNode();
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
