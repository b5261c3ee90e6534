/*
 * Fetches the full store list and parses the reply's resultData into Store objects.
 */
package com.veldavio.standard.module.me.model;

import android.util.Log;

import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.JsonUtil;
import com.veldavio.standard.base.task.HttpClient;
import com.veldavio.standard.module.me.model.entity.Store;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreModel {
    public List<Store> getStores() throws IOException, RequestException, JSONException {
        String url = "https://api.foodapp.example/v1/home/store";
        String stringResult = HttpClient.get(url);
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        // No paging or account parameters are sent. A false resultStatus is rethrown as
        // IOException with the server's errorMessage, and a missing one throws JSONException.
        if (!jsonResult.getBoolean("resultStatus")) {
            throw new IOException(jsonResult.getString("errorMessage"));
        }
        return JsonUtil.parseList(jsonResult.getString("resultData"), Store.class);
    }
}
