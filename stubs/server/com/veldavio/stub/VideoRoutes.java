/*
 * Every handler registered here reads and changes the shared data tree in place, so removed
 * dishes, new comments and comment counts last for as long as the server runs. New comment and
 * work ids come from one shared counter, vNextId, which starts past 100 when it is unset.
 */
package com.veldavio.stub;

import static com.veldavio.stub.StubServer.MAPPER;
import static com.veldavio.stub.StubServer.data;
import static com.veldavio.stub.StubServer.page;
import static com.veldavio.stub.StubServer.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Stand-in for api.company.example's topic, nutrition calculator, post and comment endpoints of the
 * video pages, over stubs/data/video.json; posts are the forum's ("forumPosts" of forum.json), each
 * with its comments. Topic lists page by 10; comments and works are stored and shown on the next
 * read of their post or video.
 */
class VideoRoutes {
    private static final String HOST = "api.company.example";

    static void register() {
        route("GET", HOST + "/app/v1/label/banner", request -> find(data.withArray("vLabels"), "categoryId",
                request.intParam("categoryId", 0), "标签不存在"));
        route("GET", HOST + "/app/v1/label/shortVideos", request -> page(of("vShortVideos", request),
                request.intParam("pageNo", 1)));
        route("GET", HOST + "/app/v1/label/courses", request -> page(of("vCourses", request),
                request.intParam("pageNo", 1)));
        route("GET", HOST + "/app/v1/nutrition/list", request -> {
            ArrayNode dishes = MAPPER.createArrayNode();
            for (JsonNode dish : data.withArray("vNutrition")) {
                if (dish.path("accountId").asInt() == request.intParam("accountId", 0)) {
                    dishes.add(dish);
                }
            }
            return dishes;
        });
        route("POST", HOST + "/app/v1/nutrition/change", request -> {
            if (!"REMOVE".equals(request.param("action"))) {
                throw new StubServer.Failure("不支持的操作", "400");
            }
            for (Iterator<JsonNode> it = data.withArray("vNutrition").iterator(); it.hasNext(); ) {
                JsonNode dish = it.next();
                if (dish.path("accountId").asInt() == request.intParam("accountId", 0)
                        && dish.path("videoId").asInt() == request.intParam("videoId", 0)) {
                    it.remove();
                    return true;
                }
            }
            throw new StubServer.Failure("菜品不存在", "404");
        });
        route("GET", HOST + "/app/v1/post/detail", request -> ForumRoutes.withUser(find(data.withArray("forumPosts"),
                "postId", request.intParam("postId", 0), "帖子不存在").deepCopy()));
        route("POST", HOST + "/app/v1/post/comment/", request -> {
            ObjectNode post = find(data.withArray("forumPosts"), "postId", request.intParam("detailId", 0), "帖子不存在");
            ObjectNode comment = comment(request, "commentId", post.withArray("commentList"));
            post.put("commentNum", post.path("commentNum").asInt() + 1);
            return comment;
        });
        route("POST", HOST + "/app/v1/video/comment/", request -> {
            if (request.param("picture") == null || request.param("picture").isEmpty()) {
                throw new StubServer.Failure("请上传图片", "400");
            }
            ObjectNode work = comment(request, "pictureId", data.withArray("vWorks"));
            work.put("videoId", request.intParam("detailId", 0));
            return work;
        });
    }

    /** The entry whose field equals id, or a failure with the message. */
    private static ObjectNode find(ArrayNode list, String field, int id, String missing) {
        for (JsonNode item : list) {
            if (item.path(field).asInt() == id) {
                return (ObjectNode) item;
            }
        }
        throw new StubServer.Failure(missing, "404");
    }

    private static ArrayNode of(String key, StubServer.Request request) {
        ArrayNode items = MAPPER.createArrayNode();
        for (JsonNode item : data.withArray(key)) {
            if (item.path("categoryId").asInt() == request.intParam("categoryId", 0)) {
                items.add(item);
            }
        }
        return items;
    }

    /** A new comment by the request's account, with the author's name and avatar, added at the top. */
    private static ObjectNode comment(StubServer.Request request, String idField, ArrayNode into) {
        if (request.param("content") == null || request.param("content").trim().isEmpty()) {
            throw new StubServer.Failure("内容不能为空", "400");
        }
        int accountId = request.intParam("accountId", 0);
        ObjectNode comment = MAPPER.createObjectNode();
        int id = data.path("vNextId").asInt(100) + 1;
        data.put("vNextId", id);
        comment.put(idField, id);
        comment.put("accountId", accountId);
        JsonNode account = LoginRoutes.find("accountId", String.valueOf(accountId));
        comment.put("nickName", account == null ? "用户" + accountId : account.path("nickname").asText());
        comment.put("avatar", account == null ? "" : account.path("avatar").asText());
        comment.put("content", request.param("content"));
        comment.put("picture", request.param("picture") == null ? "" : request.param("picture"));
        comment.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        into.insert(0, comment);
        return comment;
    }
}
