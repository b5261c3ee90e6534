/*
 * Fetches one topic's banner by category id and hands it to the attached view. The request and the
 * JSON parsing run in the chain's async step. Its result, a banner or null, goes to the next step,
 * which calls the view.
 */
package com.veldavio.standard.module.index.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.index.model.entity.LableBannerBean;
import com.veldavio.standard.module.index.view.inter.ILableView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads a topic's banner for the topic page.
 */
public class LablePresenter extends BasePresenter<ILableView> {

    public LablePresenter(ILableView view) {
        attachView(view);
    }

    /**
     * A refusal or a parse failure shows nothing; transport failures are toasted by TaskChain.
     */
    public void loadBanner(final int categoryId) {
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                // The category id is an int, so appending it straight into the query string needs
                // no escaping.
                String result = HttpClient.get("https://api.company.example/app/v1/label/banner?categoryId=" + categoryId);
                try {
                    JSONObject json = new JSONObject(result);
                    // A false resultStatus gives null. A missing key also gives null, because
                    // getBoolean and getString throw JSONException, which is caught below.
                    return json.getBoolean("resultStatus")
                            ? JsonUtil.fromJson(json.getString("resultData"), LableBannerBean.class) : null;
                } catch (JSONException e) {
                    return null;
                }
            }
        };
        TaskChain.NextStep<LableBannerBean> step2 = new TaskChain.NextStep<LableBannerBean>() {
            @Override
            public Object process(LableBannerBean banner) {
                // A null banner or a null view skips the call, so the page keeps whatever it
                // already shows.
                if (view != null && banner != null) {
                    view.lodeBanner(banner);
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
