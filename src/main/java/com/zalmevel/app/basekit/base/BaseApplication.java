package com.zalmevel.app.basekit.base;

import android.app.Application;

/**
 * Base of the app's Application. Holds the process-wide instance and the third-party SDK
 * set-up that the app parks until the user has accepted the privacy policy.
 */
public class BaseApplication extends Application {

    private static BaseApplication sInstance;

    private OnThirdActionCallBack mOnThirdAction;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * Parks the set-up of the third-party SDKs; {@link #initThird()} runs it once.
     */
    public void setOnThirdAction(OnThirdActionCallBack onThirdAction) {
        this.mOnThirdAction = onThirdAction;
    }

    /**
     * Runs the parked SDK set-up, once. Does nothing when nothing is parked (the set-up already
     * ran in onCreate, or ran through an earlier call).
     */
    public void initThird() {
        OnThirdActionCallBack action;
        synchronized (this) {
            action = mOnThirdAction;
            mOnThirdAction = null;
        }
        if (action != null) {
            action.action();
        }
    }

    public interface OnThirdActionCallBack {
        void action();
    }
}
