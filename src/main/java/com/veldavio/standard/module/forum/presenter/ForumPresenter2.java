/*
 * Drives the dinner card screen and the photo comment screen through one DinnerCardView. Loads run
 * in a TaskChain and hand their result to a view callback, or null when the request fails with an
 * I/O error. Adding a comment parses the server's resultData into a comment object. Likes go
 * through send, which posts a body built from key and value pairs by body and adds no next step,
 * so the view never hears how they went.
 */
package com.veldavio.standard.module.forum.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.forum.model.ForumModel;
import com.veldavio.standard.module.forum.model.entity.DinnerCard;
import com.veldavio.standard.module.forum.view.callback.DinnerCardView;
import com.veldavio.standard.module.index.model.entity.LeftDelitasBean;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;
import com.veldavio.standard.util.UserManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A dinner card and its comments: load, comment and reply, like, delete.
 */
public class ForumPresenter2 extends BasePresenter<DinnerCardView> {
    /**
     * Written into every comment request by addComment before it is posted.
     */
    private static final String COMMENT_TYPE = "DINNER_CARD";

    public ForumPresenter2(DinnerCardView view) {
        attachView(view);
    }

    public void loadDinnerCard(final int cardId, final int accountId) {
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<DinnerCard>() {
            @Override
            public DinnerCard process(Object cookie) throws RequestException {
                // An I/O failure yields null, and that null still reaches onCardLoaded. A
                // RequestException is not caught here and leaves the step.
                try {
                    return ForumModel.getObject("card/detail?cardId=" + cardId + "&accountId=" + accountId, DinnerCard.class);
                } catch (IOException e) {
                    return null;
                }
            }
        }).addNextStep(new TaskChain.NextStep<DinnerCard>() {
            @Override
            public Object process(DinnerCard card) {
                view.onCardLoaded(card);
                return null;
            }
        }).execute();
    }

    /** The card itself as a photo comment, its comments as the replies. */
    public void queryCardComment(int cardId, int accountId) {
        loadComment("card/comment?cardId=" + cardId + "&accountId=" + accountId);
    }

    public void queryCommentDetail(int commentId, int accountId) {
        loadComment("comment/detail?commentId=" + commentId + "&accountId=" + accountId);
    }

    /**
     * Shared by both comment queries. Fetches one comment object from path and passes it to
     * onCommentLoaded, or passes null on an I/O failure.
     */
    private void loadComment(final String path) {
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<LeftDelitasBean.CommentListBean>() {
            @Override
            public LeftDelitasBean.CommentListBean process(Object cookie) throws RequestException {
                try {
                    return ForumModel.getObject(path, LeftDelitasBean.CommentListBean.class);
                } catch (IOException e) {
                    return null;
                }
            }
        }).addNextStep(new TaskChain.NextStep<LeftDelitasBean.CommentListBean>() {
            @Override
            public Object process(LeftDelitasBean.CommentListBean comment) {
                view.onCommentLoaded(comment);
                return null;
            }
        }).execute();
    }

    /** A comment on the card (commentType 1, or unset) or a reply (2 to a comment, 3 to a reply). */
    public void addComment(final CommentRequest request) {
        // Overwrites whatever type the caller set.
        request.setType(COMMENT_TYPE);
        // 0 is an unset int field's default, so a request built without a commentType goes out as
        // 1.
        if (request.getCommentType() == 0) {
            request.setCommentType(1);
        }
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<LeftDelitasBean.CommentListBean>() {
            @Override
            public LeftDelitasBean.CommentListBean process(Object cookie) throws IOException, RequestException {
                CommonResult result = ForumModel.post("comment/add", request);
                // On success, resultData holds the new comment as JSON and is parsed. On a failed
                // answer the view gets null.
                return result.isSuccess() ? JsonUtil.fromJson(result.getResultData(), LeftDelitasBean.CommentListBean.class) : null;
            }
        }).addNextStep(new TaskChain.NextStep<LeftDelitasBean.CommentListBean>() {
            @Override
            public Object process(LeftDelitasBean.CommentListBean comment) {
                view.onCommentAdded(comment);
                return null;
            }
        }).execute();
    }

    /** From a photo comment: a comment on the card when commentId is 0, else a reply to that comment. */
    public void addComment(int accountId, int videoId, int cardId, int commentId, String content, int atAccountId) {
        CommentRequest request = new CommentRequest();
        request.setDetailId(cardId);
        request.setAccountId(accountId);
        request.setContent(content);
        // replyTo and lastReplyTo both take commentId, so a comment on the card carries 0 in both.
        request.setReplyTo(commentId);
        request.setLastReplyTo(commentId);
        request.setAtAccountId(atAccountId);
        // This overload always sets 1 or 2, so the default in the other addComment never applies
        // and type 3 is never produced here.
        request.setCommentType(commentId == 0 ? 1 : 2);
        addComment(request);
    }

    public void likeComment(int accountId, int commentId, boolean like) {
        send("comment/like", "accountId", accountId, "commentId", commentId, "like", like);
    }

    /** From a photo comment: the card's like when commentId is 0. */
    public void likeComment(int accountId, int commentId, int cardId, boolean like) {
        // A photo comment with id 0 stands for the card itself, so the like goes to the card with
        // likeType 0.
        if (commentId == 0) {
            likeCard(accountId, 0, cardId, like);
        } else {
            likeComment(accountId, commentId, like);
        }
    }

    public void likeCard(int accountId, int likeType, int cardId, boolean like) {
        send("card/like", "accountId", accountId, "likeType", likeType, "cardId", cardId, "like", like);
    }

    public void deleteComment(final int commentId) {
        // The account id is read once, when the delete is requested, not when the request runs.
        final Map<String, Object> body = body("commentId", commentId, "accountId", UserManager.getInstance().getAccountId());
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object cookie) throws IOException, RequestException {
                return ForumModel.post("comment/delete", body);
            }
        }).addNextStep(new TaskChain.NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                // The success flag and the server's error message are both passed on, whichever
                // way the delete went.
                view.onCommentDeleted(result.isSuccess(), result.getErrorMessage());
                return null;
            }
        }).execute();
    }

    /** A request whose answer the screen does not wait for. */
    private void send(final String path, Object... fields) {
        final Map<String, Object> body = body(fields);
        new TaskChain().addAsyncStep(new TaskChain.AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object cookie) throws IOException, RequestException {
                // No next step is added, so the returned CommonResult is discarded.
                return ForumModel.post(path, body);
            }
        }).execute();
    }

    /**
     * Reads fields as key and value pairs: body("commentId", 5, "accountId", 9) gives
     * {commentId=5, accountId=9}. Keys must be Strings at even positions. An odd count makes
     * fields[i + 1] run past the end, and a repeated key keeps its last value.
     */
    private static Map<String, Object> body(Object... fields) {
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        return body;
    }
}
