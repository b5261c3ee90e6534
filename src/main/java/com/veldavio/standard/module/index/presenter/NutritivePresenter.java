/*
 * Lists and removes the dishes in a user's nutrition calculator. Each call builds a two-step
 * TaskChain. The first step, an AsyncStep, does the HTTP request and reduces the answer to one
 * value. The second step hands that value to the view if the view is non-null. The two calls share
 * no state beyond the view, so they can run in any order.
 */
package com.veldavio.standard.module.index.presenter;

import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.base.task.TaskChain;
import com.veldavio.standard.module.index.model.entity.NutritionBean;
import com.veldavio.standard.module.index.view.inter.INutritiveView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dishes of a user's nutrition calculator: listing them and removing one.
 */
public class NutritivePresenter extends BasePresenter<INutritiveView> {

    public NutritivePresenter(INutritiveView view) {
        attachView(view);
    }

    /**
     * An empty list, a refusal or a parse failure gives the view null: the empty state.
     */
    public void loadNutritive(final int userId) {
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                String result = HttpClient.get("https://api.company.example/app/v1/nutrition/list?accountId=" + userId);
                try {
                    JSONObject json = new JSONObject(result);
                    List<NutritionBean> list = json.getBoolean("resultStatus")
                            ? JsonUtil.parseList(json.getString("resultData"), NutritionBean.class) : null;
                    // For example, a resultData of "[]" parses to an empty list and is turned into
                    // null here.
                    return list == null || list.isEmpty() ? null : list;
                } catch (JSONException e) {
                    // Also reached when resultStatus or resultData is missing, because the get
                    // methods throw.
                    return null;
                }
            }
        };
        TaskChain.NextStep<List<NutritionBean>> step2 = new TaskChain.NextStep<List<NutritionBean>>() {
            @Override
            public Object process(List<NutritionBean> list) {
                if (view != null) {
                    view.lodeNutritive(list);
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start();
    }

    /**
     * action is "REMOVE"; the view gets the outcome, the server's message, and the position back.
     */
    public void removeNutrition(final int userId, final int videoId, final String action, final int position) {
        TaskChain.AsyncStep step1 = new TaskChain.AsyncStep() {
            @Override
            public Object process(Object o) throws IOException, RequestException {
                // The body is a JSON object with these three keys, e.g.
                // {"accountId":7,"videoId":12,"action":"REMOVE"}; HashMap may put the keys in a
                // different order.
                Map<String, Object> map = new HashMap<>();
                map.put("accountId", userId);
                map.put("videoId", videoId);
                map.put("action", action);
                // The raw response text goes to step2 unparsed.
                return HttpClient.postJson("https://api.company.example/app/v1/nutrition/change", JsonUtil.toJson(map));
            }
        };
        TaskChain.NextStep<String> step2 = new TaskChain.NextStep<String>() {
            @Override
            public Object process(String result) {
                boolean success = false;
                // This fallback text is kept when the reply cannot be parsed or has no
                // errorMessage. It is passed even when success is true, so success, not message,
                // tells the outcome.
                String message = "删除失败";
                try {
                    JSONObject json = new JSONObject(result);
                    // If parsing or getBoolean throws, success stays false and message keeps its
                    // fallback.
                    success = json.getBoolean("resultStatus");
                    message = json.optString("errorMessage", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (view != null) {
                    // position is passed back untouched so the view can drop that row.
                    view.deleteNutrition(success, message, position);
                }
                return null;
            }
        };
        new TaskChain().addStep(step1).addStep(step2).start();
    }
}
