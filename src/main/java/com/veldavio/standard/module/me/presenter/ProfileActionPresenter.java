/*
 * Changes an account's nickname through AccountModel and reports the outcome to an
 * ActionResultView. The constructor attaches the view and creates the model before updateNickname
 * can be used. updateNickname builds a two-step TaskChain. An AsyncStep sends the update, and a
 * NextStep, typed to take the returned CommonResult, passes its success flag and error message on.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.AccountModel;
import com.veldavio.standard.module.me.view.callback.ActionResultView;

import java.io.IOException;

import org.json.JSONException;

/**
 * 个人基本信息修改MVP-Presenter
 */
public class ProfileActionPresenter extends BasePresenter<ActionResultView> {

    private AccountModel model;

    public ProfileActionPresenter(ActionResultView view) {
        attachView(view);
        model = new AccountModel();
    }

    /**
     * Sends the account's new nickname through updateNickname in the background, then passes the
     * outcome to onActionResult.
     */
    public void updateNickname(final int accountId,final String nickname) {
        AsyncStep step1 = new AsyncStep() {
            @Override
            public Object process(Object input) throws IOException, RequestException {
                CommonResult result = null;
                try {
                    result = model.updateNickname(accountId,nickname);
                } catch (JSONException e) {
                    // process may throw only IOException and RequestException, so the
                    // JSONException is wrapped in an IOException to get out of it.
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
            public Object process(CommonResult accountUpdateResult) {
                // view is read when this step runs; if it is null by then, the result is dropped.
                if(view != null) {
                    view.onActionResult(accountUpdateResult.isSuccess(), accountUpdateResult.getErrorMessage());
                }
                return null;
            }
        };

        // Each call builds a fresh chain, so repeated renames run as separate chains that share
        // only model and view.
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
