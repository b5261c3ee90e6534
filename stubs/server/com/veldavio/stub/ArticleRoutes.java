/*
 * Registers the article handlers on StubServer, and they read and change the shared in-memory data
 * tree, so a detail view, collect, share or comment alters what later requests see. Each lookup
 * goes through article(), which throws a StubServer.Failure for an unknown id. Lists are gathered
 * into new arrays of the stored nodes and cut to a page with page(). A collect removes every copy
 * of the id from the account's list and puts it back at the front only when collectStatus is
 * "true"; collectNum counts that id across all accounts. The version check compares dotted numbers
 * field by field with missing fields as 0, so "1.2" equals "1.2.0", and returns the seeded version
 * only when it is newer.
 */
package com.veldavio.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.veldavio.stub.StubServer.MAPPER;
import static com.veldavio.stub.StubServer.data;
import static com.veldavio.stub.StubServer.page;
import static com.veldavio.stub.StubServer.route;

/**
 * Stand-in for api.app-server.example's articles: home, lists, detail, collect, shares, comments,
 * app version. Seed: stubs/data/articles.json. Collects are kept in "articleCollects"
 * {accountId: [articleId]}.
 */
class ArticleRoutes {
    static final String HOST = "api.app-server.example/v1/";

    static void register() {
        route("GET", HOST + "article/home", request -> {
            ObjectNode home = MAPPER.createObjectNode();
            home.set("articleCategories", data.get("articleCategories"));
            home.set("newArticles", page(articles(0), 1));
            home.set("ad", data.get("articleAds"));
            return home;
        });
        route("GET", HOST + "article/getArticles", request -> page(articles(0), request.intParam("pageNo", 1)));
        route("GET", HOST + "article/categoryArticles", request ->
                page(articles(request.intParam("categoryId", 0)), request.intParam("pageNo", 1)));
        route("GET", HOST + "article/detail", request -> {
            ObjectNode article = article(request.intParam("articleId", 0));
            article.put("readTimes", article.get("readTimes").asInt() + 1);
            ObjectNode detail = article.deepCopy();
            detail.put("collectNum", collectNum(article.get("articleId").asInt()));
            detail.put("collectStatus", isCollected(request.intParam("accountId", 0), article.get("articleId").asInt()));
            detail.set("comments", page(comments(article.get("articleId").asInt()), 1));
            return detail;
        });
        route("POST", HOST + "article/collect", request -> {
            int articleId = article(request.intParam("articleId", 0)).get("articleId").asInt();
            ArrayNode collects = collects(request.intParam("accountId", 0));
            boolean collect = Boolean.parseBoolean(request.param("collectStatus"));
            for (int i = collects.size() - 1; i >= 0; i--) {
                if (collects.get(i).asInt() == articleId) {
                    collects.remove(i);
                }
            }
            if (collect) {
                collects.insert(0, articleId);
            }
            return null;
        });
        route("POST", HOST + "article/totalShareNum", request -> {
            ObjectNode article = article(request.intParam("articleId", 0));
            article.put("shareNum", article.path("shareNum").asInt() + 1);
            return null;
        });
        route("GET", HOST + "common/getComments", request ->
                page(comments(article(request.intParam("detailId", 0)).get("articleId").asInt()), request.intParam("pageNo", 1)));
        route("POST", HOST + "common/addComment", ArticleRoutes::addComment);
        route("GET", HOST + "home/version/latest", request -> {
            JsonNode latest = data.get("appVersion");
            if (compareVersions(latest.get("versionName").asText(), request.param("versionCode")) <= 0) {
                throw new StubServer.Failure("已经是最新版本", "");
            }
            return latest;
        });
    }

    /** Type 1 adds a comment on top of the article's list; types 2 and 3 add a reply to comment replyTo. */
    static Object addComment(StubServer.Request request) {
        ObjectNode article = article(request.intParam("detailId", 0));
        int accountId = request.intParam("accountId", 0);
        String content = request.param("content");
        if (accountId == 0 || content == null || content.trim().isEmpty()) {
            throw new StubServer.Failure("评论内容不能为空", "");
        }
        int id = data.path("articleCommentSeq").asInt() + 1;
        data.put("articleCommentSeq", id);
        ObjectNode entry = MAPPER.createObjectNode();
        entry.put("accountId", accountId);
        entry.put("accountName", nickname(accountId));
        entry.put("content", content);
        entry.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (request.param("replyTo") == null) {
            entry.put("commentId", id);
            entry.put("detailId", article.get("articleId").asInt());
            entry.put("avatar", "");
            entry.put("picture", request.param("picture"));
            entry.putArray("commentReplies");
            ((ArrayNode) data.get("articleComments")).insert(0, entry);
            article.put("commentAmount", article.get("commentAmount").asInt() + 1);
            return id;
        }
        for (JsonNode comment : data.get("articleComments")) {
            if (comment.get("commentId").asInt() == request.intParam("replyTo", 0)) {
                // The name replied to: the comment's author, or that of the reply lastReplyTo.
                String atName = comment.get("accountName").asText();
                for (JsonNode reply : comment.get("commentReplies")) {
                    if (reply.get("replyId").asInt() == request.intParam("lastReplyTo", 0)) {
                        atName = reply.get("accountName").asText();
                    }
                }
                entry.put("replyId", id);
                entry.put("atAccountName", atName);
                ((ArrayNode) comment.get("commentReplies")).add(entry);
                return id;
            }
        }
        throw new StubServer.Failure("评论不存在", "");
    }

    static ObjectNode article(int articleId) {
        for (JsonNode article : data.get("articles")) {
            if (article.get("articleId").asInt() == articleId) {
                return (ObjectNode) article;
            }
        }
        throw new StubServer.Failure("文章不存在", "");
    }

    /** Articles of one category (0: all), newest first as seeded. */
    private static ArrayNode articles(int categoryId) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode article : data.get("articles")) {
            if (categoryId == 0 || article.get("categoryId").asInt() == categoryId) {
                list.add(article);
            }
        }
        return list;
    }

    private static ArrayNode comments(int articleId) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode comment : data.get("articleComments")) {
            if (comment.get("detailId").asInt() == articleId) {
                list.add(comment);
            }
        }
        return list;
    }

    static ArrayNode collects(int accountId) {
        ObjectNode all = data.has("articleCollects") ? (ObjectNode) data.get("articleCollects") : data.putObject("articleCollects");
        return all.has("" + accountId) ? (ArrayNode) all.get("" + accountId) : all.putArray("" + accountId);
    }

    static boolean isCollected(int accountId, int articleId) {
        for (JsonNode id : collects(accountId)) {
            if (id.asInt() == articleId) {
                return true;
            }
        }
        return false;
    }

    private static int collectNum(int articleId) {
        int count = 0;
        for (JsonNode ids : data.path("articleCollects")) {
            for (JsonNode id : ids) {
                count += id.asInt() == articleId ? 1 : 0;
            }
        }
        return count;
    }

    /** The nickname of an account (see the login seed's "accounts"), else a generic name. */
    private static String nickname(int accountId) {
        JsonNode user = LoginRoutes.find("accountId", String.valueOf(accountId));
        return user == null ? "用户" + accountId : user.path("nickname").asText();
    }

    /** Compares dotted version names by their numbers: "1.10" is after "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
