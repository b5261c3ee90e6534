/*
 * Drives an article detail screen. Each public method builds a TaskChain whose first step calls
 * ArticleApi and whose second step, typed to take that step's result, forwards it to the attached
 * ArticleDetailView. The view is attached and the ArticleApi is created once in the constructor,
 * and every call shares them. Failures are handled differently by method: a JSONException is
 * swallowed in most steps, giving a null result, but collectArticle wraps it in an IOException.
 * IOException and RequestException are rethrown to the chain in every step.
 */
package com.veldavio.standard.module.standard.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.standard.model.ArticleApi;
import com.veldavio.standard.module.standard.model.entity.ArticleDetail;
import com.veldavio.standard.module.standard.model.entity.Comment;
import com.veldavio.standard.module.standard.model.entity.CommentRequest;
import com.veldavio.standard.module.standard.view.contract.ArticleDetailView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class ArticleDetailPresenter extends BasePresenter<ArticleDetailView> {

    /**
     * The single ArticleApi, created in the constructor and used by every fetch step this
     * presenter builds.
     */
    private ArticleApi model;

    public ArticleDetailPresenter(ArticleDetailView view) {
        // The view is attached before any chain can be started, since every second step reads
        // view.
        attachView(view);
        model = new ArticleApi();
    }

    // 查询文章详情
    public void loadArticleDetail(int articleId, int userId) {


        // Fetch step that returns the detail for this article and user. A JSONException is
        // dropped, so the step returns null, while IOException and RequestException propagate to
        // the chain.
        TaskChain.AsyncStep<ArticleDetail> step = new TaskChain.AsyncStep<ArticleDetail>() {

            @Override
            public ArticleDetail process(Object input) throws IOException, RequestException {
                ArticleDetail articleDetail = null;

                try {
                    articleDetail = model.getArticleDetail(articleId, userId);
                } catch (JSONException e) {
                } catch (IOException | RequestException e) {
                    throw e;
                }

                return articleDetail;
            }
        };

        // Hands the fetched detail, possibly null, to the view only while one is attached.
        TaskChain.NextStep<ArticleDetail> step2 = new TaskChain.NextStep<ArticleDetail>() {
            @Override
            public Object process(ArticleDetail detail) {
                if (view != null) {
                    view.showArticleDetail(detail);
                }
                return null;
            }
        };

        // The fetch step is added before the view step, whose parameter type matches the fetch
        // step's result.
        new TaskChain()
                .addStep(step)
                .addStep(step2)
                .start();
    }

    /**
     * Sends collect with the user and article ids to collectArticle; the result's success flag and
     * error message go to showResult.
     */
    public void collectArticle(int accountId, int articleId, boolean collect) {

        TaskChain.AsyncStep<CommonResult> step = new TaskChain.AsyncStep<CommonResult>() {

            @Override
            public CommonResult process(Object input) throws IOException, RequestException {
                CommonResult commonResult = null;

                try {
                    commonResult = model.collectArticle(accountId, articleId, collect);
                } catch (JSONException e) {
                    // Unlike the loads in this class, a JSON error is wrapped in an IOException,
                    // so it fails the step the way a network error does instead of yielding null.
                    throw new IOException(e);
                } catch (IOException | RequestException e) {
                    throw e;
                }

                return commonResult;
            }
        };

        TaskChain.NextStep<CommonResult> step2 = new TaskChain.NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult commonResult) {
                if (view != null) {
                    // The view gets the result's success flag and error message exactly as
                    // returned, whichever value collect had.
                    view.showResult(commonResult.isSuccess(), commonResult.getErrorMessage());
                }
                return null;
            }
        };

        new TaskChain()
                .addStep(step)
                .addStep(step2)
                .start();
    }

    /**
     * Loads one page of the comments of the given type on articleId.
     */
    public void loadComments(String type, int articleId, int pageNo) {
        // Fetch step for a single page. type, articleId and pageNo go to ArticleApi unchanged, and
        // a JSONException yields a null list rather than failing the step.
        TaskChain.AsyncStep<List<Comment>> step = new TaskChain.AsyncStep<List<Comment>>() {

            @Override
            public List<Comment> process(Object input) throws IOException, RequestException {
                List<Comment> comments = null;

                try {
                    comments = model.getComments(type, articleId, pageNo);
                } catch (JSONException e) {
                } catch (IOException | RequestException e) {
                    throw e;
                }

                return comments;
            }
        };
        // Passes the comment page, possibly null, to the view if one is still attached.
        TaskChain.NextStep<List<Comment>> step2 = new TaskChain.NextStep<List<Comment>>() {
            @Override
            public Object process(List<Comment> comments) {
                if (view != null) {
                    view.showComments(comments);
                }
                return null;
            }
        };

        new TaskChain()
                .addStep(step)
                .addStep(step2)
                .start();
    }

    // 发表评论
    public void submitComment(CommentRequest request) {
        // Posts a comment and passes the id it returns to showCommentPosted.
        TaskChain.AsyncStep<Integer> step = new TaskChain.AsyncStep<Integer>() {

            @Override
            public Integer process(Object input) throws IOException, RequestException {
                Integer commentId = null;

                try {
                    commentId = model.addComment(request);
                } catch (JSONException e) {
                    // A JSONException is only logged; the id stays null and the step returns it.
                    e.printStackTrace();
                } catch (IOException | RequestException e) {
                    e.printStackTrace();
                    // Hide the loading indicator before rethrowing, since a throwing step yields
                    // no id for the view.
                    hideLoadingOnMainThread();
                    throw e;
                }

                return commentId;
            }
        };
        TaskChain.NextStep<Integer> step2 = new TaskChain.NextStep<Integer>() {
            @Override
            public Object process(Integer result) {
                if (view != null) {
                    // result is null when the JSON catch ran, since commentId starts as null and
                    // nothing assigns it on that path.
                    view.showCommentPosted(result);
                }

                return null;
            }
        };

        new TaskChain()
                .addStep(step)
                .addStep(step2)
                .start();
    }

    /**
     * Records a share of articleId through ArticleApi in a chain with only one step, so nothing is
     * reported back to the view. On IOException or RequestException the loading indicator is
     * hidden before the exception is rethrown.
     */
    public void recordShare(int articleId) {
        TaskChain.AsyncStep<CommonResult> step = new TaskChain.AsyncStep<CommonResult>() {

            @Override
            public CommonResult process(Object input) throws IOException, RequestException {
                CommonResult result = null;

                try {
                    result = model.recordShare(articleId);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException | RequestException e) {
                    e.printStackTrace();
                    hideLoadingOnMainThread();
                    throw e;
                }

                // This CommonResult, or null after a JSON error, is not used, because no step
                // follows.
                return result;
            }
        };

        new TaskChain()
                .addStep(step)
                .start();
    }

}
