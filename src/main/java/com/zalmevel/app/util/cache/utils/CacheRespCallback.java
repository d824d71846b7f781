/*
 * Delivers cache results to subclasses only while the Context they were created with is still
 * usable. onSuccess and onFail are final: each checks needCallback and then forwards to onResponse
 * or onError, so subclasses implement those two. The Context is held weakly, so a pending callback
 * does not keep it from being collected.
 */
package com.zalmevel.app.util.cache.utils;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.zalmevel.app.util.log.AppLog;

import java.lang.ref.WeakReference;

public abstract class CacheRespCallback<T> extends CacheCallback<T> {
    private WeakReference<Context> weakReference;

    public CacheRespCallback(Context context) {
        weakReference = new WeakReference<>(context);
    }

    public abstract void onResponse(T result);

    public abstract void onError(String error);

    @Override
    public final void onSuccess(T result) {
        if (needCallback()) { //context 活动时
            AppLog.d("CacheRespCallback", "onSuccess");
            onResponse(result);
        }
    }

    @Override
    public final void onFail(String error) {
        // Failures are logged even when the callback is then dropped, while successes are logged
        // only when delivered.
        AppLog.d("CacheRespCallback", error);
        if (needCallback()) { //context 活动时
            onError(error);
        }
    }

    /**
     * An Activity must also pass isActivityAlive; any other Context only has to still be
     * referenced. A collected context, or a null one passed to the constructor, makes get() return
     * null and the result false.
     */
    private boolean needCallback() {
        try {
            if (weakReference == null) {
                return true;
            }
            if (weakReference.get() instanceof Activity) {
                if (ActivityUtils.isActivityAlive((Activity) weakReference.get())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return weakReference.get() != null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
