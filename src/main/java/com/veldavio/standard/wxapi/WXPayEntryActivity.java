/*
 * WeChat's SDK starts this screen with its result intent; handleIntent parses that intent and
 * calls onResp. A screen whose intent it can't handle closes at once. onResp broadcasts only on
 * ERR_OK and closes the screen for every result.
 */
package com.veldavio.standard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers a payment: a paid answer is told to the top-up screen by the broadcast
 * "paySuccessAction".
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // sendBroadcast sends a global broadcast, so a receiver registered only with a
            // LocalBroadcastManager won't get it.
            sendBroadcast(new Intent("paySuccessAction"));
        }
        finish();
    }
}
