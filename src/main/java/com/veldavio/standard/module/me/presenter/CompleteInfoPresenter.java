/*
 * Serves the first-time profile screen. loadTags fetches the tag choices and saveUserProfile
 * stores the picked ones, each as a two-step TaskChain of a ProfileModel call followed by a view
 * callback. ProfileModel throws JSONException, which the async steps do not declare, so each step
 * wraps it in an IOException. Results reach the view only while one is attached.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.ProfileModel;
import com.veldavio.standard.module.me.model.entity.TagModel;
import com.veldavio.standard.module.me.model.entity.UserProfile;
import com.veldavio.standard.module.me.view.interfaces.CompleteInfoView;

import java.io.IOException;

import org.json.JSONException;

/**
 * 完善信息MVP-Presenter
 */
public class CompleteInfoPresenter extends BasePresenter<CompleteInfoView> {

    private ProfileModel model = new ProfileModel();

    public CompleteInfoPresenter(CompleteInfoView view) {
        attachView(view);
    }

    public void loadTags() {
        AsyncStep<TagModel> step1 = new AsyncStep<TagModel>() {
            @Override
            public TagModel process(Object input) throws IOException, RequestException {
                try {
                    return model.getTags();
                } catch (JSONException e) {
                    // Wrapping keeps the JSONException as the cause while staying within the
                    // step's declared exceptions.
                    throw new IOException(e);
                }
            }
        };
        NextStep step2 = new NextStep<TagModel>() {
            @Override
            public Object process(TagModel tagModel) {
                if (view != null) {
                    // tagModel is null when the server refuses, so showTags must handle null.
                    view.showTags(tagModel);
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start();
    }

    public void saveUserProfile(final UserProfile profile) {
        AsyncStep<CommonResult> step1 = new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object input) throws IOException, RequestException {
                try {
                    // profile must already carry the account id and the chosen tags, since
                    // updateProfile reads them from it.
                    return model.updateProfile(profile);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        };
        NextStep step2 = new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    // Only the flag and the message reach the view; updateProfile sets the message
                    // only on failure.
                    view.onSaveResult(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
