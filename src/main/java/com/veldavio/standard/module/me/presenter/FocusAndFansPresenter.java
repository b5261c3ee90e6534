/*
 * Loads the accounts one account follows or is followed by, follows or unfollows another account,
 * and asks whether one account follows another. All of this runs through FocusModel inside
 * TaskChains whose last step calls FocusAndFansView. The two public list loaders differ only in
 * the list name they give loadList. Each chain handles a JSONException in its own way, so a change
 * to one of them does not carry over to the others.
 */
package com.veldavio.standard.module.me.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.common.exception.RequestException;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.base.task.TaskChain.AsyncStep;
import com.veldavio.standard.base.task.TaskChain.NextStep;
import com.veldavio.standard.module.me.model.FocusModel;
import com.veldavio.standard.module.me.model.entity.FocusAndFansProfile;
import com.veldavio.standard.module.me.view.interfaces.FocusAndFansView;

import org.json.JSONException;

import java.io.IOException;
import java.util.List;

/**
 * 关注和粉丝MVP-Presenter
 */
public class FocusAndFansPresenter extends BasePresenter<FocusAndFansView> {
    /**
     * Final, so one FocusModel serves every chain of this presenter.
     */
    private final FocusModel model = new FocusModel();

    public FocusAndFansPresenter(FocusAndFansView view) {
        attachView(view);
    }

    public void loadFocusList(int accountId) {
        // "focusList" is the name getList receives for followed accounts; loadFansList passes
        // "fansList" instead.
        loadList("focusList", accountId);
    }

    public void loadFansList(int accountId) {
        loadList("fansList", accountId);
    }

    /**
     * Hands the list to showList; a parse error gives null, a network error only the chain's toast.
     */
    private void loadList(final String list, final int accountId) {
        new TaskChain().addStep(new AsyncStep<List<FocusAndFansProfile>>() {
            @Override
            public List<FocusAndFansProfile> process(Object input) throws IOException, RequestException {
                try {
                    // When called from this class, list is either "focusList" or "fansList". Only
                    // a JSONException is caught here; IOException and RequestException leave
                    // through process.
                    return model.getList(list, accountId);
                } catch (JSONException e) {
                    return null;
                }
            }
        }).addStep(new NextStep<List<FocusAndFansProfile>>() {
            @Override
            public Object process(List<FocusAndFansProfile> items) {
                if (view != null) {
                    // items is null after a JSONException, so showList has to accept null.
                    view.showList(items);
                }
                return null;
            }
        }).start();
    }

    /**
     * Follows or unfollows otherAccountId for myAccountId; any failure reaches onFollowResult
     * with its message.
     */
    public void changeFocus(final int myAccountId, final int otherAccountId, final boolean focus) {
        new TaskChain().addStep(new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object input) {
                // Every checked exception is caught here, so process declares none and returns a
                // CommonResult in every case.
                try {
                    return model.changeFocus(myAccountId, otherAccountId, focus);
                } catch (IOException | RequestException | JSONException e) {
                    // Only the message is set on this fresh result; the message may be null.
                    CommonResult result = new CommonResult();
                    result.setErrorMessage(e.getMessage());
                    return result;
                }
            }
        }).addStep(new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    view.onFollowResult(result.isSuccess(), result.getErrorMessage());
                }
                return null;
            }
        }).start();
    }

    /**
     * Whether myAccountId follows otherAccountId, for the profile a forum screen opens.
     */
    public void queryFocusStatus(final int myAccountId, final int otherAccountId) {
        new TaskChain().addStep(new AsyncStep<CommonResult>() {
            @Override
            public CommonResult process(Object input) throws IOException, RequestException {
                try {
                    return model.focusStatus(myAccountId, otherAccountId);
                } catch (JSONException e) {
                    // The wrapping lets a parse failure leave through the declared IOException,
                    // like a network failure does.
                    throw new IOException(e);
                }
            }
        }).addStep(new NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    // The whole CommonResult is handed over, not just the flag and the message.
                    view.onFocusStatusResult(result);
                }
                return null;
            }
        }).start();
    }
}
