/*
 * The video lists filter the shared vhVideos array, order it and cut a page with StubServer.slice.
 * Each row is then deep-copied, and the per-account likedBy and collectedBy arrays in the copy are
 * replaced by likeStatus and collectStatus flags for the asking account. Likes, collects, counts
 * and comments change the stored nodes directly, so later reads show the change. Comment and reply
 * ids share the counter vhNextCommentId, which starts past 100 when it is unset.
 */
package com.veldavio.stub;

import static com.veldavio.stub.StubServer.MAPPER;
import static com.veldavio.stub.StubServer.PAGE_SIZE;
import static com.veldavio.stub.StubServer.data;
import static com.veldavio.stub.StubServer.route;
import static com.veldavio.stub.StubServer.slice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for api.videohub.example: the home, video lists, searches, likes, collects, shares,
 * the video detail with its comments, and play counts, over stubs/data/videohub.json. Likes and
 * collects are kept per account (likedBy/collectedBy of each video); lists page by 10.
 */
class VideohubRoutes {
    private static final String HOST = "api.videohub.example";

    static void register() {
        route("GET", HOST + "/v1/home", request -> home());
        route("GET", HOST + "/v1/video/newVideos", request -> page(sorted("createTime"), request));
        route("GET", HOST + "/v1/video/weekTopVideos", request -> page(sorted("likeNum"), request));
        route("GET", HOST + "/v1/video/categoryVideos", request -> {
            int categoryId = request.intParam("categoryId", 0);
            return page(filter(v -> v.path("categoryId").asInt() == categoryId), request);
        });
        route("GET", HOST + "/v1/video/searchVideos", request -> page(matching(request.param("keyword")), request));
        route("GET", HOST + "/v1/video/labels", request -> slice(list(data.withArray("vhLabels")), request));
        // The video search screen's hot keywords and its search (RecommendVideo rows).
        route("GET", HOST + "/v1/video/hotSearch", request -> data.withArray("vhHotSearch"));
        route("GET", HOST + "/v1/video/search", request -> {
            ArrayNode rows = MAPPER.createArrayNode();
            for (JsonNode v : slice(matching(request.param("keyword")), request)) {
                rows.addObject().put("videoId", v.path("videoId").asInt()).put("name", v.path("name").asText())
                        .put("coverPicture", v.path("coverPicture").asText()).put("readNum", v.path("playTimes").asInt());
            }
            return rows;
        });
        route("POST", HOST + "/v1/video/like", request -> toggle(request, "likedBy", "likeNum", "likeStatus"));
        route("POST", HOST + "/v1/video/collect", request -> toggle(request, "collectedBy", "collectNum", "collectStatus"));
        route("POST", HOST + "/v1/article/totalShareNum", request -> count(request, "shareNum"));
        route("POST", HOST + "/v1/video/totalPlayTimes", request -> count(request, "playTimes"));
        route("GET", HOST + "/v1/video/detail", request -> detail(request));
        route("GET", HOST + "/v1/common/getComments", request -> slice(comments(request.param("type"),
                request.intParam("detailId", 0)), request));
        route("POST", HOST + "/v1/common/addComment", request -> addComment(request));
    }

    private static ObjectNode home() {
        ObjectNode home = MAPPER.createObjectNode();
        home.set("videoCategory", data.withArray("vhCategories"));
        List<ObjectNode> top = sorted("likeNum");
        List<ObjectNode> newest = sorted("createTime");
        home.set("topVideos", items(top.subList(0, Math.min(4, top.size())), 0));
        home.set("newVideos", items(newest.subList(0, Math.min(PAGE_SIZE, newest.size())), 0));
        home.set("ad", data.withArray("vhAds"));
        return home;
    }

    private static List<ObjectNode> filter(Predicate<ObjectNode> test) {
        List<ObjectNode> videos = new ArrayList<>();
        for (JsonNode video : data.withArray("vhVideos")) {
            if (test.test((ObjectNode) video)) {
                videos.add((ObjectNode) video);
            }
        }
        return videos;
    }

    /** Newest or most liked first. */
    private static List<ObjectNode> sorted(String field) {
        List<ObjectNode> videos = filter(v -> true);
        Comparator<ObjectNode> order = "likeNum".equals(field) ? Comparator.comparingInt(v -> v.path(field).asInt())
                : Comparator.comparing(v -> v.path(field).asText());
        videos.sort(order.reversed());
        return videos;
    }

    /** The videos whose set (likedBy or collectedBy) holds the account, newest first. */
    static List<ObjectNode> videosOf(String set, int accountId) {
        List<ObjectNode> videos = sorted("createTime");
        videos.removeIf(v -> !has(v.withArray(set), accountId));
        return videos;
    }

    private static List<ObjectNode> matching(String keyword) {
        String key = keyword == null ? "" : keyword;
        return filter(v -> v.path("name").asText().contains(key) || v.path("categoryName").asText().contains(key));
    }

    private static <T> List<T> list(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }

    static ArrayNode page(List<ObjectNode> videos, StubServer.Request request) {
        return items(slice(videos, request), request.intParam("accountId", 0));
    }

    /** List rows: the video without its per-account sets, steps and tools, with the account's flags. */
    private static ArrayNode items(List<ObjectNode> videos, int accountId) {
        ArrayNode rows = MAPPER.createArrayNode();
        for (ObjectNode video : videos) {
            rows.add(item(video, accountId).without(Arrays.asList("stepContent", "utensils")));
        }
        return rows;
    }

    private static ObjectNode item(ObjectNode video, int accountId) {
        ObjectNode row = video.deepCopy();
        row.remove("likedBy");
        row.remove("collectedBy");
        row.put("likeStatus", has(video.withArray("likedBy"), accountId));
        row.put("collectStatus", has(video.withArray("collectedBy"), accountId));
        return row;
    }

    private static boolean has(ArrayNode accounts, int accountId) {
        for (JsonNode account : accounts) {
            if (account.asInt() == accountId) {
                return true;
            }
        }
        return false;
    }

    static ObjectNode video(int videoId) {
        List<ObjectNode> found = filter(v -> v.path("videoId").asInt() == videoId);
        if (found.isEmpty()) {
            throw new StubServer.Failure("视频不存在", "404");
        }
        return found.get(0);
    }

    /** Sets or clears the account's like or collect; the count follows a change. */
    private static Object toggle(StubServer.Request request, String set, String count, String status) {
        ObjectNode video = video(request.intParam("videoId", 0));
        int accountId = request.intParam("accountId", 0);
        ArrayNode accounts = video.withArray(set);
        boolean on = Boolean.parseBoolean(request.param(status));
        if (on != has(accounts, accountId)) {
            if (on) {
                accounts.add(accountId);
            } else {
                for (int i = accounts.size() - 1; i >= 0; i--) {
                    if (accounts.get(i).asInt() == accountId) {
                        accounts.remove(i);
                    }
                }
            }
            video.put(count, video.path(count).asInt() + (on ? 1 : -1));
        }
        return null;
    }

    private static Object count(StubServer.Request request, String field) {
        ObjectNode video = video(request.intParam("videoId", 0));
        video.put(field, video.path(field).asInt() + 1);
        return null;
    }

    private static ObjectNode detail(StubServer.Request request) {
        int videoId = request.intParam("videoId", 0);
        ObjectNode detail = item(video(videoId), request.intParam("accountId", 0));
        detail.withArray("stepContent");
        detail.withArray("utensils");
        List<ObjectNode> comments = comments("VIDEO", videoId);
        int amount = comments.size();
        for (ObjectNode comment : comments) {
            amount += comment.withArray("commentReplies").size();
        }
        detail.put("commentAmount", amount);
        detail.set("comments", MAPPER.valueToTree(comments.subList(0, Math.min(PAGE_SIZE, comments.size()))));
        return detail;
    }

    /** The comments of one article or video, newest first. */
    private static List<ObjectNode> comments(String type, int detailId) {
        List<ObjectNode> comments = new ArrayList<>();
        for (JsonNode comment : data.withArray("vhComments")) {
            if (comment.path("type").asText().equals(type) && comment.path("detailId").asInt() == detailId) {
                comments.add(0, (ObjectNode) comment);
            }
        }
        return comments;
    }

    /** A comment, or with replyTo a reply under that comment; answers the new id. */
    static int addComment(StubServer.Request request) {
        ArrayNode all = data.withArray("vhComments");
        int accountId = request.intParam("accountId", 0);
        int id = data.path("vhNextCommentId").asInt(100) + 1;
        data.put("vhNextCommentId", id);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String name = nickname(accountId);
        if (request.param("replyTo") == null) {
            all.addObject().put("commentId", id).put("type", request.param("type"))
                    .put("detailId", request.intParam("detailId", 0)).put("accountId", accountId)
                    .put("accountName", name).put("avatar", "").put("content", request.param("content"))
                    .put("createTime", time).put("picture", request.param("picture")).putArray("commentReplies");
            return id;
        }
        for (JsonNode comment : all) {
            if (comment.path("commentId").asInt() == request.intParam("replyTo", 0)) {
                ((ObjectNode) comment).withArray("commentReplies").addObject().put("replyId", id)
                        .put("accountId", accountId).put("accountName", name)
                        .put("atAccountName", nickname(request.intParam("atAccountId", 0)))
                        .put("content", request.param("content")).put("createTime", time);
                return id;
            }
        }
        throw new StubServer.Failure("评论不存在", "404");
    }

    /** The name a commenter shows under: the account's nickname, else from an earlier comment. */
    private static String nickname(int accountId) {
        JsonNode account = LoginRoutes.find("accountId", String.valueOf(accountId));
        if (account != null) {
            return account.path("nickname").asText();
        }
        for (JsonNode comment : data.withArray("vhComments")) {
            if (comment.path("accountId").asInt() == accountId) {
                return comment.path("accountName").asText();
            }
        }
        return "用户" + accountId;
    }
}
