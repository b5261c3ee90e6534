/*
 * Lets the user recharge the balance by picking a deposit option and paying with WeChat or Alipay.
 * initData asks ChargeBalancePresenter for deposit options, which return in showDepositTypes and
 * fill a grid. Tapping an option stores selectedIndex and opens a bottom dialog; the chosen method
 * calls doPay, which asks the presenter to create an order. onPayOrderCreated then sends a WeChat
 * request or runs Alipay on a worker thread whose result comes back through payHandler. A success,
 * from that result or from the "paySuccessAction" broadcast, adds the option's deposit and bonus
 * to the cached VipCenterProfile and shows the new balance.
 */
package com.veldavio.standard.module.me.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.base.presenter.BasePresenter;
import com.veldavio.common.base.view.BaseActivity;
import com.veldavio.common.utils.AppUtils;
import com.veldavio.common.utils.ChannelUtils;
import com.veldavio.common.utils.StringUtils;
import com.veldavio.payservice.AuthResult;
import com.veldavio.payservice.PayResult;
import com.veldavio.payservice.WxPayBean;
import com.veldavio.standard.R;
import com.veldavio.standard.FoodStandardApplication;
import com.veldavio.standard.module.me.presenter.ChargeBalancePresenter;
import com.veldavio.standard.module.me.model.entity.ChargeBalanceModel;
import com.veldavio.standard.module.me.model.entity.DepositTypes;
import com.veldavio.standard.module.me.model.entity.VipCenterProfile;
import com.veldavio.standard.module.me.view.interfaces.ChargeBalanceView;
import com.veldavio.standard.util.UserManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */

public class ChargeBalanceActivity extends BaseActivity implements ChargeBalanceView {
    private static final String TAG = ChargeBalanceActivity.class.getSimpleName();

    TextView balanceText;
    GridView gridView;

    private IWXAPI wxApi;
    private CommonAdapter<DepositTypes> depositAdapter;
    /**
     * Holds the same list given to the adapter; doPay and updateBalanceAfterPay both read the
     * entry at selectedIndex, so they need showDepositTypes to have run first.
     */
    private List<DepositTypes> depositTypes;
    private VipCenterProfile vipProfile;
    // 选择充值的金额索引
    private int selectedIndex;
    private static final String ALIPAY_TYPE = "alipay";
    private static final String WECHAT_TYPE = "wechatpay";
    /**
     * Every dialog choice overwrites payType before doPay runs, and onPayOrderCreated reads it
     * again to decide how to use the server reply.
     */
    private String payType = WECHAT_TYPE;

    //支付回调
    private static final int REQUEST_PAY_RESULT = 1;
    //授权回调
    private static final int REQUEST_AUTH_RESULT = 2;
    private Dialog payTypeDialog;

    //支付成功回调广播Receiver
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("paySuccessAction".equalsIgnoreCase(intent.getAction())) {
                updateBalanceAfterPay();
            }
        }
    };

    // 查询支付结果的Handler
    private Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_PAY_RESULT: {
                    // The value from getResult is dropped; only resultStatus decides. Exactly
                    // "9000" shows success and refreshes the balance, and any other value, null
                    // included, shows a failure toast.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        /**
                         * 刷新余额
                         */
                        showToast("支付成功");
                        updateBalanceAfterPay();
                    } else {
                        showToast("支付失败");
                    }
                    break;
                }
                case REQUEST_AUTH_RESULT: {
                    // Either branch only shows a toast with the auth code and changes no state in
                    // this activity.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”时，代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(ChargeBalanceActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        // 授权失败
                        Toast.makeText(ChargeBalanceActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    protected BasePresenter initPresenter() {
        // Later code casts presenter to ChargeBalancePresenter, so an override of createPresenter
        // must return that type or a subclass.
        return createPresenter();
    }

    protected ChargeBalancePresenter createPresenter() {
        return new ChargeBalancePresenter(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // An account id of 0 sends no request and shows no loading, so the grid stays empty.
        if (UserManager.getInstance().getAccountId() != 0) {
            ((ChargeBalancePresenter) presenter).queryDepositTypes(UserManager.getInstance().getAccountId());
            showLoading("");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume from the cache. The kept vipProfile is the object
        // updateBalanceAfterPay adds to, and a stored 2050 shows as "¥ 20.50".
        vipProfile = ChannelUtils.getInstance().getObject("vipCenterProfile", VipCenterProfile.class);
        if (vipProfile != null && balanceText != null) {
            double balance = (double) vipProfile.getBalance() / 100;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            balanceText.setText("¥ " + decimalFormat.format(balance));//format 返回的是字符串
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_balance);
        // Registered here so it pairs with the unregister in onDestroy across the whole lifetime
        // of the activity.
        registerPayReceiver();
    }

    private void setupToolbar() {
        showBackButton(true);
        setBackIcon(R.drawable.comment_back);  //设置返回键图标
        showTitle(true);
        setHeadTitle("充值");
        setTitleBarBackground(R.color.white);
    }

    private void setupAdapter() {
        // Starts with an empty list and is attached to the grid only in showDepositTypes.
        depositAdapter = new CommonAdapter<DepositTypes>(this, new ArrayList<>(), R.layout.gv_item_chargebalance) {
            @Override
            public void convert(ViewHolder holder, DepositTypes depositTypes) {
                TextView depositAmount = (TextView) holder.getView(R.id.tvDepositAmount);
                // A deposit of 10000 with a return of 500 shows "100.00元" and "赠送5.00元".
                double depositPrice = (double) depositTypes.getDepositAmount() / 100;
                double returnPrice = (double) depositTypes.getReturnAmount() / 100;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                depositAmount.setText(decimalFormat.format(depositPrice) + "元");//format 返回的是字符串

                TextView returnAmount = (TextView) holder.getView(R.id.tvReturnAmount);
                // The if covers only the visibility change; the text below is set for every item,
                // including a zero bonus.
                if (depositTypes.getReturnAmount() != 0)
                    returnAmount.setVisibility(View.VISIBLE);
                    //赠送0.00元
                returnAmount.setText("赠送" + decimalFormat.format(returnPrice) + "元");


                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item shows the selected look, then switches back 100 ms later
                        // through postDelayed, so no item stays highlighted after the dialog
                        // opens.
                        v.setBackground(getResources().getDrawable(R.drawable.chargebalance_selected));
                        depositAmount.setTextColor(getResources().getColor(R.color.white));
                        returnAmount.setTextColor(getResources().getColor(R.color.white));
                        payTypeDialog.show();
                        // getPosition is taken when the item is clicked, so selectedIndex matches
                        // the index in depositTypes of the option tapped.
                        selectedIndex = holder.getPosition();
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setBackground(getResources().getDrawable(R.drawable.bg_charge_balance));
                                depositAmount.setTextColor(getResources().getColor(R.color.color_tabIndicator));
                                returnAmount.setTextColor(getResources().getColor(R.color.color_tabIndicator));
                            }
                        }, 100);
                    }
                });
            }
        };
    }


    /**
     * pay_id is "WX" for WeChat and "ALI" otherwise. If the chosen app is not installed, a toast
     * is shown and no order is requested.
     */
    private void doPay() {
        String pay_id = "ALI";
        if (payType.equals(WECHAT_TYPE)) {
            if (!AppUtils.isWeChatInstalled(this)) {
                showToast("请先安装微信");
                return;
            }
            pay_id = "WX";
        } else {
            if (!AppUtils.isAlipayInstalled(this)) {
                showToast("请先安装支付宝");
                return;
            }
        }
        showLoading("支付中");
        ((ChargeBalancePresenter) presenter).createDepositOrder(UserManager.getInstance().getAccountId(), pay_id, depositTypes.get(selectedIndex).depositId);
    }

    @Override
    protected void initView() {
        setupToolbar();
        balanceText = (TextView) findViewById(R.id.tvBalance);
        gridView = (GridView) findViewById(R.id.gridView);
        // Created and registered once here; sendWxPayRequest reuses this instance for every WeChat
        // payment.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The adapter and the dialog must exist before showDepositTypes attaches the adapter and
        // an item click calls payTypeDialog.show.
        setupAdapter();
        setupPayDialog();
    }

    /**
     * 设置支付方式选择框
     */
    private void setupPayDialog() {
        payTypeDialog = new Dialog(this, R.style.customDialog);
        payTypeDialog.setContentView(R.layout.dialog_pay_type);
        payTypeDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        payTypeDialog.setCancelable(true);
        // 获得窗体对象
        Window payTypeWindow = payTypeDialog.getWindow();
        // 设置Dialog位置

        payTypeWindow.setGravity(Gravity.BOTTOM);
        payTypeWindow.setWindowAnimations(R.style.slide_botton_in_bottom_out);
        // 获得窗体的属性
        WindowManager.LayoutParams lp = payTypeWindow.getAttributes();
        // Full screen width with bottom gravity and the slide animation make the dialog a sheet
        // along the bottom edge.
        lp.width = FoodStandardApplication.getInstance().getScreenWidth();
        payTypeWindow.setAttributes(lp);
        // The three buttons use this activity as their listener and are handled in onClick by view
        // id.
        payTypeDialog.findViewById(R.id.lyAlipay).setOnClickListener(this);
        payTypeDialog.findViewById(R.id.lyWxPay).setOnClickListener(this);
        payTypeDialog.findViewById(R.id.textClose).setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        // Each pay button closes the dialog, stores payType, then calls doPay; the close button
        // only dismisses.
        switch (v.getId()) {
            case R.id.textClose: {
                payTypeDialog.dismiss();
            }
            break;
            case R.id.lyAlipay: {
                payTypeDialog.dismiss();
                payType = ALIPAY_TYPE;
                doPay();
            }
            break;
            case R.id.lyWxPay: {
                payTypeDialog.dismiss();
                payType = WECHAT_TYPE;
                doPay();
            }
            break;

        }
    }

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter("paySuccessAction");
        registerReceiver(payReceiver, filter);
    }

    private void unregisterPayReceiver() {
        // Called from onDestroy to match the registration made in onCreate.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
    }

    @Override
    public void showDepositTypes(ChargeBalanceModel chargeBalanceModel) {
        hideLoading();
        // A null model leaves depositTypes unset and the grid empty, but the loading indicator is
        // still hidden.
        if (chargeBalanceModel != null) {
            depositTypes = chargeBalanceModel.getDepositTypes();
            gridView.setAdapter(depositAdapter);
            depositAdapter.setData(chargeBalanceModel.getDepositTypes());
            depositAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPayOrderCreated(String string) {
        // An empty reply does nothing. A reply without a "resultData" object is shown as a toast,
        // and JSON that fails to parse is only logged.
        Log.e(TAG, "string" + string);
        if (!StringUtils.isEmpty(string)) {
            JSONObject json = null;
            try {
                json = new JSONObject(string);
                JSONObject optJSONObject = json.optJSONObject("resultData");
                Log.e(TAG, "string" + string);
                if (optJSONObject != null) {
                    Log.e(TAG, "payType" + payType);
                    if (!StringUtils.isEmpty(payType)) {
                        if (WECHAT_TYPE.equals(payType)) {
                            //微信支付请求
                            String wxPayResultStr = json.optString("resultData");
                            Gson gson = new Gson();
                            WxPayBean mWxPayBean = gson.fromJson(wxPayResultStr, WxPayBean.class);
                            if (null != mWxPayBean) {
                                sendWxPayRequest(mWxPayBean);
                            }
                        } else if (ALIPAY_TYPE.equals(payType)) {
                            //支付宝支付请求
                            String orderInfo = optJSONObject.optString("orderInfo");
                            startAlipay(orderInfo);

                        }
                    }
                } else {
                    showToast("" + string);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "e" + e.toString());
            }
        }
    }

    /**
     * 必须异步调用--支付宝
     */
    private void startAlipay(final String orderInfo) {
        // The pay call runs on a new thread, and its result map is posted to payHandler as
        // REQUEST_PAY_RESULT to be handled on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ChargeBalanceActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = REQUEST_PAY_RESULT;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void sendWxPayRequest(WxPayBean mWxPayBean) {
        Log.e(TAG, "sendPayRequest-----------" + mWxPayBean.toString());
        // The server-supplied fields are copied one-to-one into the PayReq, and the numeric
        // timestamp is turned into a string by concatenation.
        PayReq req = new PayReq();
        req.appId = mWxPayBean.getAppId();
        req.partnerId = mWxPayBean.getPartnerId();
        req.prepayId = mWxPayBean.getPrepayId();
        req.nonceStr = mWxPayBean.getNonceStr();
        req.timeStamp = "" + mWxPayBean.getTimestamp();
        req.packageValue = mWxPayBean.getPackageValue();
        req.sign = mWxPayBean.getSign();
        wxApi.sendReq(req);
    }

    private void updateBalanceAfterPay() {
        // Adds both the deposit and the bonus of the selected option: 1000 + 5000 + 500 gives
        // 6500, shown as "¥ 65.00". The result is written back to the cache so BalanceActivity
        // shows it on resume.
        vipProfile.setBalance(vipProfile.getBalance() + depositTypes.get(selectedIndex).getDepositAmount() + depositTypes.get(selectedIndex).getReturnAmount());
        ChannelUtils.getInstance().putObject("vipCenterProfile", vipProfile);
        double balance = (double) vipProfile.getBalance() / 100;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        balanceText.setText("¥ " + decimalFormat.format(balance));//format 返回的是字符串
    }

    @Override
    protected void onDestroy() {
        // Unregistering here ends the receiver registration made in onCreate when the activity is
        // destroyed.
        super.onDestroy();
        unregisterPayReceiver();
    }

}
