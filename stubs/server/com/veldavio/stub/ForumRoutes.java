/*
 * Registers the forum handlers over lists in the shared data tree, and withArray makes any missing
 * list empty instead of failing. Posts, cards and comments go out as deep copies or freshly built
 * nodes, with the author's nickName and avatar added by withUser, which looks in "forumUsers"
 * before "accounts"; the stored nodes change only through add, like and delete. A new id is one
 * more than the largest stored id, so the first is 1. A like removes every copy of the account
 * from "likedBy" and adds it back once only when the like parameter is "true", so that account
 * then appears at most once. Replies are comments whose replyTo names a parent. Deleting is
 * allowed only for the author, and it drops the comment with its direct replies. Sorting is
 * descending by a numeric field, so "newest first" follows id order.
 */
package com.veldavio.stub;

import static com.veldavio.stub.StubServer.MAPPER;
import static com.veldavio.stub.StubServer.data;
import static com.veldavio.stub.StubServer.route;
import static com.veldavio.stub.StubServer.slice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for the forum's endpoints (module/forum): dinner cards and their comments, posts, groups,
 * events, post search and the recipe videos a card links to. Seed: stubs/data/forum.json.
 */
class ForumRoutes {
    static final String HOST = "api.company.example/app/v1/forum";

    static void register() {
        route("GET", HOST + "/activity/list", request -> slice(list("forumActivities", null), request));
        route("GET", HOST + "/group/children", request -> {
            int parent = request.intParam("groupId", 0);
            return list("forumGroups", group -> group.path("parentId").asInt() == parent);
        });
        route("GET", HOST + "/post/types", request -> {
            ArrayNode types = MAPPER.createArrayNode();
            for (JsonNode group : list("forumGroups", group -> group.path("parentId").asInt() == 0)) {
                ObjectNode type = types.addObject().put("name", group.path("name").asText());
                int parent = group.path("groupId").asInt();
                type.putArray("childList").addAll(list("forumGroups", child -> child.path("parentId").asInt() == parent));
            }
            return types;
        });
        route("GET", HOST + "/post/list", request -> {
            int groupId = request.intParam("groupId", 0);
            return slice(posts(post -> post.path("groupId").asInt() == groupId), request);
        });
        route("GET", HOST + "/post/hot", request -> slice(sorted(posts(post -> true), "readNum"), request));
        route("GET", HOST + "/post/published", request -> {
            int me = request.intParam("accountId", 0);
            return slice(posts(post -> post.path("accountId").asInt() == me), request);
        });
        route("GET", HOST + "/post/collected", request -> {
            int me = request.intParam("accountId", 0);
            return slice(posts(post -> has(post.path("collectedBy"), me)), request);
        });
        route("GET", HOST + "/post/hotSearch", request -> data.withArray("forumHotSearch"));
        route("GET", HOST + "/post/search", request -> {
            String keyword = request.param("keyword") == null ? "" : request.param("keyword");
            return slice(posts(post -> post.path("name").asText().contains(keyword)), request);
        });
        route("POST", HOST + "/post/add", request -> {
            ObjectNode post = ((ObjectNode) request.json).deepCopy();
            post.put("postId", nextId("forumPosts", "postId"));
            post.put("readNum", 0).put("createTime", now()).putArray("collectedBy");
            data.withArray("forumPosts").add(post);
            return String.valueOf(post.path("postId").asInt());
        });
        route("GET", HOST + "/video/search", request -> {
            String keyword = request.param("keyword") == null ? "" : request.param("keyword");
            return slice(list("forumVideos", video -> video.path("name").asText().contains(keyword)), request);
        });
        route("GET", HOST + "/video/hot", request -> slice(sorted(list("forumVideos", null), "readNum"), request));
        route("GET", HOST + "/card/list", request -> slice(cards(false, request), request));
        route("GET", HOST + "/card/best", request -> slice(cards(true, request), request));
        route("POST", HOST + "/card/add", request -> {
            ObjectNode card = ((ObjectNode) request.json).deepCopy();
            card.put("cardId", nextId("forumCards", "cardId"));
            card.put("createTime", now()).putArray("likedBy");
            data.withArray("forumCards").add(card);
            return String.valueOf(card.path("cardId").asInt());
        });
        route("GET", HOST + "/card/detail", request -> {
            ObjectNode card = card(request);
            int me = request.intParam("accountId", 0);
            ObjectNode detail = withUser(card.deepCopy());
            detail.put("likeNum", card.withArray("likedBy").size()).put("collectStatus", has(card.path("likedBy"), me));
            JsonNode video = find("forumVideos", "videoId", card.path("videoId").asInt());
            if (video != null) {
                detail.put("videoName", video.path("name").asText());
            }
            ArrayNode comments = detail.putArray("commentList");
            for (JsonNode comment : comments(card.path("cardId").asInt(), 0)) {
                ObjectNode row = comment(comment, me);
                row.putArray("replyList").addAll(replies(comment.path("commentId").asInt()));
                comments.add(row);
            }
            return detail;
        });
        route("POST", HOST + "/card/like", request -> like(find("forumCards", "cardId", request.intParam("cardId", 0)), request));
        route("GET", HOST + "/card/comment", request -> {
            // The card shown as a photo comment: its pictures, and its comments as the replies.
            ObjectNode card = card(request);
            ObjectNode photo = comment(card, request.intParam("accountId", 0));
            photo.put("commentId", 0).put("picture", card.path("detailPicture").asText());
            photo.putArray("replyList").addAll(replies(comments(card.path("cardId").asInt(), 0)));
            return photo;
        });
        route("GET", HOST + "/comment/detail", request -> {
            ObjectNode comment = find("forumComments", "commentId", request.intParam("commentId", 0));
            ObjectNode photo = comment(comment, request.intParam("accountId", 0));
            photo.putArray("replyList").addAll(replies(comment.path("commentId").asInt()));
            return photo;
        });
        route("POST", HOST + "/comment/add", request -> {
            ObjectNode comment = ((ObjectNode) request.json).deepCopy();
            if (find("forumCards", "cardId", comment.path("detailId").asInt()) == null) {
                throw new StubServer.Failure("晚餐卡片不存在", "404");
            }
            comment.put("commentId", nextId("forumComments", "commentId"));
            comment.put("createTime", now()).putArray("likedBy");
            data.withArray("forumComments").add(comment);
            return comment(comment, 0);
        });
        route("POST", HOST + "/comment/like", request -> like(find("forumComments", "commentId", request.intParam("commentId", 0)), request));
        route("POST", HOST + "/comment/delete", request -> {
            ObjectNode comment = find("forumComments", "commentId", request.intParam("commentId", 0));
            if (comment == null || comment.path("accountId").asInt() != request.intParam("accountId", 0)) {
                throw new StubServer.Failure("只能删除自己的评论", "403");
            }
            ArrayNode all = data.withArray("forumComments");
            for (int i = all.size() - 1; i >= 0; i--) {
                int id = all.get(i).path("commentId").asInt();
                if (id == comment.path("commentId").asInt() || all.get(i).path("replyTo").asInt() == comment.path("commentId").asInt()) {
                    all.remove(i);
                }
            }
            return true;
        });
    }

    private static ObjectNode card(StubServer.Request request) {
        ObjectNode card = find("forumCards", "cardId", request.intParam("cardId", 0));
        if (card == null) {
            throw new StubServer.Failure("晚餐卡片不存在", "404");
        }
        return card;
    }

    private static List<JsonNode> list(String key, Predicate<JsonNode> filter) {
        List<JsonNode> result = new ArrayList<>();
        for (JsonNode item : data.withArray(key)) {
            if (filter == null || filter.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    private static List<JsonNode> sorted(List<JsonNode> items, String field) {
        items.sort((a, b) -> b.path(field).asInt() - a.path(field).asInt());
        return items;
    }

    /** Posts, newest first, with the author's name and avatar. */
    private static List<JsonNode> posts(Predicate<JsonNode> filter) {
        List<JsonNode> result = new ArrayList<>();
        for (JsonNode post : sorted(list("forumPosts", filter), "postId")) {
            result.add(withUser(((ObjectNode) post).deepCopy()));
        }
        return result;
    }

    /** Cards newest first, or the best by likes, each with its cover, author and like state. */
    private static List<JsonNode> cards(boolean best, StubServer.Request request) {
        int me = request.intParam("accountId", 0);
        List<JsonNode> result = new ArrayList<>();
        for (JsonNode card : sorted(list("forumCards", null), "cardId")) {
            ObjectNode row = withUser(((ObjectNode) card).deepCopy());
            row.put("likeNum", card.path("likedBy").size()).put("collectStatus", has(card.path("likedBy"), me));
            row.remove("likedBy");
            result.add(row);
        }
        return best ? sorted(result, "likeNum") : result;
    }

    /** Top-level comments of a card (replyTo 0), newest first, or the replies to one comment, oldest first. */
    private static List<JsonNode> comments(int cardId, int replyTo) {
        List<JsonNode> result = list("forumComments", comment -> comment.path("replyTo").asInt() == replyTo
                && (replyTo != 0 || comment.path("detailId").asInt() == cardId));
        return replyTo == 0 ? sorted(result, "commentId") : result;
    }

    private static ArrayNode replies(int commentId) {
        return replies(comments(0, commentId));
    }

    private static ArrayNode replies(List<JsonNode> comments) {
        ArrayNode replies = MAPPER.createArrayNode();
        for (JsonNode reply : comments) {
            ObjectNode row = comment(reply, 0);
            JsonNode at = user(reply.path("atAccountId").asInt());
            if (at != null) {
                row.put("atNickName", nickName(at));
            }
            replies.add(row);
        }
        return replies;
    }

    /** A comment as the app reads it: author, text, time, pictures, likes. */
    private static ObjectNode comment(JsonNode stored, int me) {
        ObjectNode row = withUser(MAPPER.createObjectNode()
                .put("commentId", stored.path("commentId").asInt())
                .put("accountId", stored.path("accountId").asInt())
                .put("content", stored.path("content").asText())
                .put("createTime", stored.path("createTime").asText())
                .put("picture", stored.path("picture").asText(""))
                .put("likeNum", stored.path("likedBy").size())
                .put("collectStatus", has(stored.path("likedBy"), me)));
        return row;
    }

    private static Object like(ObjectNode item, StubServer.Request request) {
        if (item == null) {
            throw new StubServer.Failure("内容不存在", "404");
        }
        int me = request.intParam("accountId", 0);
        ArrayNode likedBy = item.withArray("likedBy");
        for (int i = likedBy.size() - 1; i >= 0; i--) {
            if (likedBy.get(i).asInt() == me) {
                likedBy.remove(i);
            }
        }
        if (Boolean.parseBoolean(request.param("like"))) {
            likedBy.add(me);
        }
        return likedBy.size();
    }

    private static ObjectNode find(String key, String idField, int id) {
        for (JsonNode item : data.withArray(key)) {
            if (item.path(idField).asInt() == id) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    private static int nextId(String key, String idField) {
        int max = 0;
        for (JsonNode item : data.withArray(key)) {
            max = Math.max(max, item.path(idField).asInt());
        }
        return max + 1;
    }

    private static boolean has(JsonNode ids, int id) {
        for (JsonNode item : ids) {
            if (item.asInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** The forum's own account ("forumUsers"), else the login seed's ("accounts"). */
    private static JsonNode user(int accountId) {
        for (String key : new String[]{"forumUsers", "accounts"}) {
            if (data.has(key)) {
                for (JsonNode user : data.withArray(key)) {
                    if (user.path("accountId").asInt() == accountId) {
                        return user;
                    }
                }
            }
        }
        return null;
    }

    private static String nickName(JsonNode user) {
        return user.has("nickName") ? user.path("nickName").asText() : user.path("nickname").asText();
    }

    static ObjectNode withUser(ObjectNode item) {
        JsonNode user = user(item.path("accountId").asInt());
        if (user != null) {
            item.put("nickName", nickName(user)).put("avatar", user.path("avatar").asText());
        }
        return item;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
