// Stand-in for OpenAuthTask of the Alipay SDK (com.alipay.sdk.app, a vendor SDK no registry
// serves): only the members this project calls. There is no Alipay client here, so no request is
// ever authorised: the callback always gets NOT_INSTALLED (4001), never OK (9000).
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {

    public static final int OK = 9000;
    public static final int NOT_INSTALLED = 4001;

    public enum BizType {
        Invoice
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    private final Activity activity;

    public OpenAuthTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers on the main thread, as the SDK does, that the request was not authorised. */
    public void execute(String scheme, BizType bizType, Map<String, String> params,
                        final Callback callback, boolean isShowLoading) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(NOT_INSTALLED, "Alipay is not installed; the request was not authorised",
                        new Bundle());
            }
        });
    }
}
