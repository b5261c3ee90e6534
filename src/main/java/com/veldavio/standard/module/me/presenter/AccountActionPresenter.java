/*
 * Submits an account's feedback through FeedbackModel and reports the outcome to a ResultView. The
 * constructor attaches the view and creates the model, so submitFeedback can be called right after
 * construction. submitFeedback builds a two-step TaskChain. An AsyncStep calls the model, and a
 * NextStep, typed to take the CommonResult that step returns, passes on its success flag and error
 * message.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.FeedbackModel;
import com.veldavio.standard.module.me.view.callback.ResultView;

import java.io.IOException;

import org.json.JSONException;

/**
 * 账户修改MVP-Presenter
 */
public class AccountActionPresenter extends BasePresenter<ResultView> {

    private FeedbackModel model;

    public AccountActionPresenter(ResultView view) {
        attachView(view);
        model = new FeedbackModel();
    }

    /**
     * Sends the account's feedback content through submitFeedback in the background, then passes
     * the outcome to onResult.
     */
    public void submitFeedback(final int accountId,final String content) {
        AsyncStep step1 = new AsyncStep() {
            @Override
            public Object process(Object input) throws IOException, RequestException {
                CommonResult result = null;
                try {
                    result = model.submitFeedback(accountId, content);
                } catch (JSONException e) {
                    // Wrapping is needed because process may throw only IOException and
                    // RequestException, so a raw JSONException could not leave it.
                    throw new IOException(e);
                } catch (IOException | RequestException e) {
                    // Network and request errors are rethrown to the task chain, and a JSON error
                    // goes to it as a network error.
                    throw e;
                }
                return result;
            }
        };

        NextStep step2 = new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult feedbackResult) {
                // view is read when this step runs, not when submitFeedback was called, so a view
                // gone by then gets nothing.
                if(view != null) {
                    view.onResult(feedbackResult.isSuccess(), feedbackResult.getErrorMessage());
                }
                return null;
            }
        };

        // Each call builds and starts a fresh chain, so two quick submissions run as separate
        // chains that share only model and view.
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
