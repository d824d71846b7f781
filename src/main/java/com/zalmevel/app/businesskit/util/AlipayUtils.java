/*
 * Callers set the callback first and then call requestAlipay; each call starts its own worker
 * thread, so several payments can run at once.
 */
package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.zalmevel.app.util.log.AppLog;

import java.util.Map;

/**
 * Runs an Alipay order through the Alipay SDK off the main thread and hands its result map
 * (resultStatus, result, memo) back on the main thread; null when the SDK call failed.
 */
public class AlipayUtils {

    private static final String TAG = "AlipayUtils";

    /**
     * Read only when the result reaches the main thread, so replacing it in the meantime sends
     * that result to the new callback; when it is null, the result is dropped.
     */
    private AlipayCallBack alipayCallBack;

    public interface AlipayCallBack {
        void onCallBack(Map<String, String> data);
    }

    public void setAlipayCallBack(AlipayCallBack alipayCallBack) {
        this.alipayCallBack = alipayCallBack;
    }

    public void requestAlipay(final Activity activity, final String orderInfo) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when payV2 throws, and that null is how the callback learns the SDK
                // call failed.
                Map<String, String> result = null;
                try {
                    result = new PayTask(activity).payV2(orderInfo, true);
                    AppLog.i(TAG, "payV2 result: " + result);
                } catch (Exception e) {
                    AppLog.e(TAG, "payV2 failed: " + e.getMessage());
                }
                // Copied to a final local because the anonymous Runnable cannot capture result,
                // which is reassigned.
                final Map<String, String> data = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (alipayCallBack != null) {
                            alipayCallBack.onCallBack(data);
                        }
                    }
                });
            }
        }, "alipay-pay").start();
    }
}
