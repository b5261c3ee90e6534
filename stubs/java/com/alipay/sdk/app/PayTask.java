package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask: the Alipay SDK can't be had here and no payment can be
 * made. Every payment answers unpaid (resultStatus 4000, payment failed) unless a test's own call
 * to answerNextWith sets the next payment's resultStatus.
 */
public class PayTask {
    private static final String UNPAID = "4000";
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** Test hook: the resultStatus of the next payment only. */
    public static synchronized void answerNextWith(String resultStatus) {
        nextStatus = resultStatus;
    }

    private static synchronized String takeStatus() {
        String status = nextStatus == null ? UNPAID : nextStatus;
        nextStatus = null;
        return status;
    }

    /**
     * Ignores orderInfo and returns at once, whereas the SDK's payV2 blocks its thread until the
     * payment screen closes.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = takeStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", UNPAID.equals(status) ? "Alipay is not available" : "");
        return result;
    }
}
