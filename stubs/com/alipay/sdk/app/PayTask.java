// Stand-in for PayTask of the Alipay SDK (com.alipay.sdk.app, a vendor SDK no registry serves):
// only the members this project calls. There is no Alipay client or service here, so no order is
// ever paid: every request answers resultStatus 4000 (order payment failed) and nothing is charged.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Alipay's result code for an order that was not paid. */
    public static final String RESULT_PAY_FAILED = "4000";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocking in the real SDK (call it off the main thread). Answers that the order was not paid.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_PAY_FAILED);
        result.put("result", "");
        result.put("memo", "Alipay is not available on this device; the order was not paid");
        return result;
    }
}
