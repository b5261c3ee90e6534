/*
 * Checks for the latest app version and reports device info through AccountApi, each in a two-step
 * TaskChain whose second step calls the attached AppVersionView. In both fetch steps, an
 * IOException or RequestException hides the loading indicator before it is rethrown, and a
 * JSONException is dropped so the step returns null.
 */
package com.veldavio.standard.module.standard.presenter;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.entity.CommonResult;
import com.veldavio.standard.base.presenter.BasePresenter;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.standard.model.AccountApi;
import com.veldavio.standard.module.standard.view.contract.AppVersionView;

import java.io.IOException;

import org.json.JSONException;

/**
 * APP版本
 */
public class VersionPresenter extends BasePresenter<AppVersionView> {

    boolean loading = false;

    /**
     * One AccountApi, created in the constructor, serves both the version check and the device
     * report.
     */
    private AccountApi versionModel;

    public VersionPresenter(AppVersionView view) {
        attachView(view);
        versionModel = new AccountApi();
    }


    /**
     * Asks AccountApi for the latest version for this package and version and hands it to
     * showVersion; a JSONException leaves it null.
     */
    public void checkVersion(final String packageName, final String versionCode) {
        TaskChain.AsyncStep<AppVersionInfo> step = new TaskChain.AsyncStep<AppVersionInfo>() {

            @Override
            public AppVersionInfo process(Object input) throws IOException, RequestException {
                AppVersionInfo result = null;

                try {
                    // packageName and versionCode are passed as given; versionCode is a String, so
                    // no numeric comparison takes place in this class.
                    result = versionModel.getLatestVersion(packageName, versionCode);
                } catch (JSONException e) {

                } catch (IOException | RequestException e) {
                    hideLoadingOnMainThread();
                    throw e;
                }

                return result;
            }
        };

        TaskChain.NextStep<AppVersionInfo> step2 = new TaskChain.NextStep<AppVersionInfo>() {
            @Override
            public Object process(AppVersionInfo info) {
                if (view != null) {
                    // info is null when the JSON catch ran.
                    view.showVersion(info);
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
     * Reports the client type and device token for accountId through reportDeviceInfo.
     */
    public void reportDeviceInfo(final int accountId, final String clientType, final String deviceToken) {

        TaskChain.AsyncStep<CommonResult> step = new TaskChain.AsyncStep<CommonResult>() {

            @Override
            public CommonResult process(Object input) throws IOException, RequestException {
                CommonResult result = null;

                try {
                    // accountId, clientType and deviceToken are sent unchanged, with no null or
                    // empty check here.
                    result = versionModel.reportDeviceInfo(accountId, clientType, deviceToken);
                } catch (JSONException e) {

                } catch (IOException | RequestException e) {
                    hideLoadingOnMainThread();
                    throw e;
                }

                return result;
            }
        };

        TaskChain.NextStep<CommonResult> step2 = new TaskChain.NextStep<CommonResult>() {
            @Override
            public Object process(CommonResult result) {
                if (view != null) {
                    // Only the success flag reaches the view; the result's error message is not
                    // passed on.
                    view.showDeviceInfoReported(result.isSuccess());
                }
                return null;
            }
        };

        new TaskChain()
                .addStep(step)
                .addStep(step2)
                .start();
    }

}
