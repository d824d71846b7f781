/*
 * Connects an app's VoIP calls to an external call service by binding to it and exchanging calls
 * over Binder interfaces, with one shared instance holding all state. on() stores the Application
 * and asks a content provider whether the feature works, and register() then installs the app
 * callback, a background handler thread and an activity lifecycle listener, so on() must run
 * first. Each call report caches the call in mTempVoipCall and either forwards it at once when
 * bound or requests a bind, after which onServiceConnected replays the cached call through
 * mOnBindCallKitServiceCallBack. Commands from the service arrive through mCallKitAdapter and are
 * posted to the handler thread before reaching the app callback. Activity start and stop counts
 * feed a foreground flag sent to the service.
 */
package com.dalromex.service;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalromex.service.util.CallKitLog;

public class CallKitManager {
    public static final String TAG = "CallKitManager";
    /**
     * Read without locking in the fast path of getInstance, so it is volatile to make a fully
     * built instance visible to other threads.
     */
    public static volatile CallKitManager sInstance;
    private Application mContext;
    private Handler mHandler;
    private CallKitCallBack mCallBack;
    /**
     * Binder proxy set in onServiceConnected; it stays null until the first connection, and calls
     * made through it before then throw and are logged.
     */
    private ICallKitService mCallKitService;
    /**
     * True only after the adapter hand-off succeeded in onServiceConnected; false after off, a
     * disconnect, a dead binding or a null binding.
     */
    private boolean mIsBind;
    /**
     * Number of started but not yet stopped activities, clamped at zero.
     */
    private int mActivityCount;
    private boolean mIsRegister = false;
    private ServerCallBack mServerCallBack;
    /**
     * Most recently reported call, replayed on each successful connection until updateCallState
     * sees an ending state.
     */
    private VoipCall mTempVoipCall;
    /**
     * Set when bindService accepts the request, and used by off to decide whether unbindService is
     * needed, even before any connection completes.
     */
    private boolean mIsBindRequested;

    /**
     * Double-checked locking: the synchronized block runs only while no instance exists, and the
     * second null check stops two racing threads from each creating one.
     */
    public static CallKitManager getInstance() {
        if (sInstance == null) {
            synchronized (CallKitManager.class) {
                if (sInstance == null) {
                    sInstance = new CallKitManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Called by register with the Application stored by on().
     */
    private void init(Application application, CallKitCallBack callBack) {
        CallKitLog.i(TAG, "init context " + application + " , callback " + callBack);
        mContext = application;
        mCallBack = callBack;
        // The "call_sdk" thread is created once and reused when register runs again after off, so
        // repeated registration does not start more threads.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("call_sdk");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        // Each call adds the listener; unInit removes it only while mIsRegister is true.
        mContext.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        mIsRegister = true;
    }

    /**
     * Leaves the handler thread running so a later register can reuse it.
     */
    private void unInit() {
        if (mIsRegister) {
            mContext.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
        mCallBack = null;
        mIsRegister = false;
    }

    Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Started and stopped events pair up, so with two activities moving from one to the
            // other the count goes 1, 2, 1 and the foreground flag stays true.
            mActivityCount++;
            CallKitLog.i(TAG, "onActivityStarted mActivityCount : " + mActivityCount);
            notifyCallUI();
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityCount--;
            // Clamps the count, for example for an activity that started before the listener was
            // registered and stops afterwards.
            if (mActivityCount < 0) {
                mActivityCount = 0;
            }
            CallKitLog.i(TAG, "onActivityStopped mActivityCount : " + mActivityCount);
            notifyCallUI();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Runs after every start or stop and after each forwarded call, so the service always gets the
     * latest foreground state.
     */
    private void notifyCallUI() {
        // Nothing is queued while unbound; the next call forwarded after a connection sends the
        // current state.
        if (!mIsBind) {
            CallKitLog.e(TAG, "notifyCallUI faild because not bind");
            return;
        }
        try {
            CallKitLog.i(TAG, "notifyCallUI mActivityCount : " + mActivityCount);
            Bundle bundle = new Bundle();
            // The flag is true while an activity is started; a count of zero or below is the app
            // being in the background.
            bundle.putBoolean("foreground", mActivityCount > 0);
            mCallKitService.sendCallKitEvent(101, bundle);
        } catch (Exception e) {
            CallKitLog.e(TAG, "notifyCallUI exception : " + e);
        }
    }

    private boolean bindCallKitService() {
        CallKitLog.i(TAG, "bindCallKitService mIsBind " + mIsBind);
        // The component is set explicitly, so only that one service can receive the bind.
        Intent service = new Intent("android.call.action.callservice");
        service.setComponent(new ComponentName("com.os.callservice", "com.os.callservice.voip.CallService"));
        // On Android Q and later the app's package name travels with the bind intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String callingPackage = mContext.getOpPackageName();
            CallKitLog.i(TAG, "bindCallKitService callingPackage " + callingPackage);
            service.putExtra("package_name", callingPackage);
        }
        // An accepted bind request is recorded separately. The bound flag is set only by
        // onServiceConnected, once mCallKitService is set.
        boolean requested = mContext.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (requested) {
            mIsBindRequested = true;
        }
        return requested;
    }

    /**
     * Public setter for the bound flag, also used inside this class by the connection callbacks
     * and off.
     */
    public void setBind(boolean bind) {
        mIsBind = bind;
    }

    /**
     * Receives commands from the service on a Binder thread. Each method posts to mHandler so the
     * app callback runs on the "call_sdk" thread in arrival order, and any exception from the
     * callback, including one from a null callback after off, is logged rather than thrown back to
     * the service.
     */
    private ICallKitAdapter mCallKitAdapter = new ICallKitAdapter.Stub() {
        @Override
        public void onCallKitEvent(int event, Bundle bundle) throws RemoteException {
            // mCallBack is read when the task runs, so a callback swapped in by
            // updateCallKitCallBack also receives commands already queued.
            mHandler.post(() -> {
                CallKitLog.i(TAG, "onCallKitEvent: event = " + event + ", extras = " + bundle);
                try {
                    mCallBack.onCallKitEvent(event, bundle);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "onCallKitEvent: " + e);
                }
            });
        }

        @Override
        public void answerCall(String callId) throws RemoteException {
            mHandler.post(() -> {
                CallKitLog.i(TAG, "answerCall mIsBind " + mIsBind);
                try {
                    mCallBack.answerCall(callId);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "answerCall: " + e);
                }
            });
        }

        @Override
        public void answerCallWithType(String callId, int callType) throws RemoteException {
            mHandler.post(() -> {
                CallKitLog.i(TAG, "answerCall mIsBind " + mIsBind);
                try {
                    mCallBack.answerCallWithType(callId, callType);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "answerCall: " + e);
                }
            });
        }

        @Override
        public void rejectCall(String callId) throws RemoteException {
            mHandler.post(() -> {
                CallKitLog.i(TAG, "rejectCall mIsBind " + mIsBind);
                try {
                    mCallBack.rejectCall(callId);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "rejectCall: " + e);
                }
            });
        }

        @Override
        public void changeCallType(String callId, int callType) throws RemoteException {
            mHandler.post(() -> {
                CallKitLog.i(TAG, "changeCallType callId " + callId + " , callType " + callType);
                try {
                    mCallBack.changeCallType(callId, callType);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "changeCallType: " + e);
                }
            });
        }

        @Override
        public void disconnectCall(String callId) throws RemoteException {
            mHandler.post(() -> {
                CallKitLog.i(TAG, "disconnectCall mIsBind " + mIsBind);
                try {
                    mCallBack.disconnectCall(callId);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "disconnectCall: " + e);
                }
            });
        }

        @Override
        public void mute(String callId, boolean mute) throws RemoteException {
            mHandler.post(() -> {
                CallKitLog.i(TAG, "mute mIsBind " + mIsBind);
                try {
                    mCallBack.mute(callId, mute);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "mute: " + e);
                }
            });
        }

        @Override
        public void changeAudioRoute(String callId, int route) throws RemoteException {
            mHandler.post(() -> {
                CallKitLog.i(TAG, "changeAudioRoute mIsBind " + mIsBind);
                try {
                    mCallBack.changeAudioRoute(callId, route);
                } catch (Exception e) {
                    CallKitLog.e(TAG, "changeAudioRoute: " + e);
                }
            });
        }
    };

    /**
     * Connection callbacks arrive on the app's main thread and drive mIsBind and the bind outcome
     * listener.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                CallKitLog.i(TAG, "onServiceConnected: name " + name);
                mCallKitService = ICallKitService.Stub.asInterface(service);
                // Only on Android Q and later is the adapter handed over, so the service has a
                // path back to this app only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String callingPackage = mContext.getOpPackageName();
                    CallKitLog.i(TAG, "onServiceConnected: callingPackage " + callingPackage);
                    mCallKitService.setCallKitAdapter(mCallKitAdapter, callingPackage);
                }
                // If asInterface or setCallKitAdapter throws, the catch is reached before this
                // line, so the instance stays unbound and no replay or ready signal happens.
                setBind(true);
                mOnBindCallKitServiceCallBack.onSuccess();
            } catch (Exception e) {
                CallKitLog.e(TAG, "onServiceConnected: " + e);
            }

        }

        // Only the bound flag is reset; the proxy and cached call remain, and a reconnection
        // triggers onServiceConnected and the replay again.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            CallKitLog.i(TAG, "onServiceDisconnected: name " + name);
            setBind(false);
            mOnBindCallKitServiceCallBack.onFailed();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // Unlike the other connection callbacks, this one also tells the app callback directly
            // with event 102, on this thread rather than through mHandler.
            ServiceConnection.super.onBindingDied(name);
            try {
                CallKitLog.i(TAG, "onBindingDied: componentName " + name);
                setBind(false);
                mOnBindCallKitServiceCallBack.onFailed();
                if (mCallBack != null) {
                    mCallBack.onCallKitEvent(102, null);
                }
            } catch (Exception e) {
                CallKitLog.e(TAG, "onBindingDied: " + e);
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            ServiceConnection.super.onNullBinding(name);
            CallKitLog.i(TAG, "onNullBinding: componentName " + name);
            setBind(false);
            mOnBindCallKitServiceCallBack.onFailed();
        }
    };

    /**
     * Turns the connection result into replay of the pending call and signals to the server
     * callback.
     */
    private OnBindCallKitServiceCallBack mOnBindCallKitServiceCallBack = new OnBindCallKitServiceCallBack() {
        @Override
        public void onSuccess() {
            if (mTempVoipCall != null) {
                // A direction of 1 replays through the incoming path; any other value goes through
                // the outgoing path.
                if (mTempVoipCall.getDirection() == 1) {
                    addIncomingCallImpl(mTempVoipCall);
                } else {
                    addOutgoingCallImpl(mTempVoipCall);
                }
            }
            // The ready signal comes after the replay, so the call has already been forwarded when
            // the caller hears it.
            if (mServerCallBack != null) {
                mServerCallBack.onServerReady();
            }
        }

        @Override
        public void onFailed() {
            if (mServerCallBack != null) {
                mServerCallBack.onServerFail();
            }
        }
    };

    /**
     * Returns 0 only when the provider returns a bundle whose "isWorkable" flag is true; a null
     * bundle, a false or missing flag, or any exception gives 11.
     */
    public int on(Application application) {
        CallKitLog.i(TAG, "on");
        mContext = application;
        try {
            Uri uri = Uri.parse("content://com.os.callService.provider.voipCall");
            Bundle bundle = mContext.getContentResolver().call(uri, "isOSSupport", null, null);
            if (bundle == null) {
                return 11;
            }
            boolean isSupport = bundle.getBoolean("isWorkable");
            if (!isSupport) {
                return 11;
            }
        } catch (Exception e) {
            return 11;
        }
        CallKitLog.i(TAG, "on: ERROR_NONE");
        return 0;
    }

    /**
     * Precondition: on() has run, because init uses the Application that on() stored.
     */
    public void register(CallKitCallBack callBack) {
        CallKitLog.i(TAG, "register");
        init(mContext, callBack);
    }

    /**
     * Swaps the app callback without touching the lifecycle listener or the registered state.
     */
    public void updateCallKitCallBack(CallKitCallBack callBack) {
        CallKitLog.i(TAG, "updateCallKitCallBack callback " + callBack);
        mCallBack = callBack;
    }

    /**
     * Unbinding happens whenever a bind request was accepted. unInit clears the callback, the
     * registered state and the lifecycle listener but leaves the service proxy and the cached call
     * in place.
     */
    public int off() {
        CallKitLog.i(TAG, "off: mIsRegister = " + mIsRegister + ", mIsBind = " + mIsBind);
        // Guarding on mIsBindRequested rather than mIsBind also releases a request whose
        // connection has not completed yet.
        if (mIsBindRequested) {
            mContext.unbindService(mServiceConnection);
            setBind(false);
            mIsBindRequested = false;
        }
        unInit();
        return 0;
    }

    /**
     * Returns 5 when register has not run; otherwise 0, even when the bind request is refused.
     */
    public int reportIncomingCall(VoipCall voipCallAttribute) {
        CallKitLog.i(TAG, "reportIncomingCall: mIsBind = " + mIsBind + ", voipCallAttribute = " + voipCallAttribute);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportIncomingCall: not register");
            return 5;
        }
        // Cached before binding so onSuccess can replay it once connected.
        mTempVoipCall = voipCallAttribute;
        if (mIsBind) {
            addIncomingCallImpl(voipCallAttribute);
        } else {
            // The bind result is ignored here; mServerCallBack is left as it was, so a callback
            // passed in an earlier report still hears the outcome of this bind.
            bindCallKitService();
        }
        return 0;
    }

    /**
     * The server callback hears onServerReady right away when already bound, or onServerConnecting
     * now and onServerReady or onServerFail once binding settles, or onServerFail at once when the
     * bind request is refused.
     */
    public int reportIncomingCall(VoipCall voipCallAttribute, ServerCallBack callBack) {
        CallKitLog.i(TAG, "reportIncomingCall: mIsBind = " + mIsBind + ", voipCallAttribute = " + voipCallAttribute + ", callBack = " + callBack);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportIncomingCall: not register");
            return 5;
        }
        mTempVoipCall = voipCallAttribute;
        // Kept so onSuccess and onFailed can report the asynchronous bind outcome later.
        mServerCallBack = callBack;
        if (mIsBind) {
            addIncomingCallImpl(voipCallAttribute);
            if (mServerCallBack != null) {
                mServerCallBack.onServerReady();
            }
        } else {
            boolean requested = bindCallKitService();
            if (mServerCallBack != null) {
                if (requested) {
                    mServerCallBack.onServerConnecting();
                } else {
                    mServerCallBack.onServerFail();
                }
            }
        }
        return 0;
    }

    /**
     * Same flow as the incoming report without a callback, replayed through addOutgoingCallImpl.
     */
    public int reportOutgoingCall(VoipCall voipCallAttribute) {
        CallKitLog.i(TAG, "reportOutgoingCall: mIsBind = " + mIsBind + ", voipCallAttribute = " + voipCallAttribute);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportOutgoingCall: not register");
            return 5;
        }
        mTempVoipCall = voipCallAttribute;
        if (mIsBind) {
            addOutgoingCallImpl(voipCallAttribute);
        } else {
            bindCallKitService();
        }
        return 0;
    }

    /**
     * Same signalling as the incoming report that takes a server callback, with the call forwarded
     * as outgoing.
     */
    public int reportOutgoingCall(VoipCall voipCallAttribute, ServerCallBack callBack) {
        CallKitLog.i(TAG, "reportOutgoingCall: mIsBind = " + mIsBind + ", voipCallAttribute = " + voipCallAttribute + ", callBack = " + callBack);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportOutgoingCall: not register");
            return 5;
        }
        mTempVoipCall = voipCallAttribute;
        mServerCallBack = callBack;
        if (mIsBind) {
            addOutgoingCallImpl(voipCallAttribute);
            if (mServerCallBack != null) {
                mServerCallBack.onServerReady();
            }
        } else {
            boolean requested = bindCallKitService();
            if (mServerCallBack != null) {
                if (requested) {
                    mServerCallBack.onServerConnecting();
                } else {
                    mServerCallBack.onServerFail();
                }
            }
        }
        return 0;
    }

    /**
     * Only callId and callState go to the service; callType is logged and not sent.
     */
    public void reportCallStateChange(String callId, int callState, int callType) {
        CallKitLog.i(TAG, "reportCallStateChange: mIsBind = " + mIsBind + ", callId = " + callId + ", callState = " + callState + ", callType = " + callType);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportCallStateChange: not register");
            return;
        }
        try {
            // No bound check, so this works once a proxy exists even while mIsBind is false; with
            // no proxy yet the call throws and is logged.
            mCallKitService.reportCallState(callId, callState);
        } catch (Exception e) {
            CallKitLog.e(TAG, "reportCallStateChange: " + e);
        }
    }

    /**
     * Like reportCallStateChange, this checks registration but not binding, and any failure is
     * logged.
     */
    public void reportCallAudioRouteEvent(String callId, int route, int supportRoute) {
        CallKitLog.i(TAG, "reportCallAudioRouteEvent: mIsBind = " + mIsBind + ", callId = " + callId + ", currentRoute = " + route + ", supportRoute = " + supportRoute);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportCallAudioRouteEvent: not register");
            return;
        }
        try {
            mCallKitService.reportCallAudioRoute(callId, route, supportRoute);
        } catch (Exception e) {
            CallKitLog.e(TAG, "reportCallAudioRouteEvent: " + e);
        }
    }

    /**
     * Forwards the mute state to the service after the registration check.
     */
    public void reportCallMuteEvent(String callId, boolean mute) {
        CallKitLog.i(TAG, "reportCallMuteEvent callId " + callId + ", mute " + mute);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportCallMuteEvent: not register");
            return;
        }
        try {
            mCallKitService.reportMute(callId, mute);
        } catch (Exception e) {
            CallKitLog.e(TAG, "reportCallMuteEvent: " + e);
        }
    }

    /**
     * Forwards the error code and message to the service after the registration check.
     */
    public void reportCallError(String callId, int errorCode, String errorMessage) {
        CallKitLog.i(TAG, "reportCallError callId " + callId + ", errorCode " + errorCode + ", errorMessage " + errorMessage);
        if (!mIsRegister) {
            CallKitLog.e(TAG, "reportCallError: not register");
            return;
        }
        try {
            mCallKitService.reportCallError(callId, errorCode, errorMessage);
        } catch (Exception e) {
            CallKitLog.e(TAG, "reportCallError: " + e);
        }
    }

    /**
     * Used for immediate reports while bound and for replay from onSuccess; any exception,
     * including one from a null proxy, is logged and swallowed.
     */
    private void addIncomingCallImpl(VoipCall voipCallAttribute) {
        CallKitLog.i(TAG, "addIncomingCallImpl mIsBind " + mIsBind + ", voipCallAttribute = " + voipCallAttribute);
        try {
            mCallKitService.reportIncomingCall(voipCallAttribute);
            // Sent after the call so the service learns the current foreground state along with
            // the new call.
            notifyCallUI();
        } catch (Exception e) {
            CallKitLog.e(TAG, "addIncomingCallImpl: " + e);
        }
    }

    private void addOutgoingCallImpl(VoipCall voipCallAttribute) {
        CallKitLog.i(TAG, "addOutgoingCallImpl mIsBind " + mIsBind + ", voipCallAttribute = " + voipCallAttribute);
        try {
            mCallKitService.reportOutgoingCall(voipCallAttribute);
            notifyCallUI();
        } catch (Exception e) {
            CallKitLog.e(TAG, "addOutgoingCallImpl: " + e);
        }
    }

    /**
     * Unlike the report methods, this needs no registration.
     */
    public void updateCallState(String callId, int state) {
        CallKitLog.i(TAG, "updateCallState mIsBind " + mIsBind + ", callId = " + callId + ", callState = " + state);
        try {
            // Updating the cache keeps a later replay in step with the call's current state.
            if (mTempVoipCall != null) {
                mTempVoipCall.setVoipCallState(state);
                // these states end the call, so the pending call is dropped
                if (state == 7 || state == 9 || state == 0) {
                    mTempVoipCall = null;
                    mServerCallBack = null;
                }
            }
            // The state is sent even when no call is cached or the cache was just cleared.
            mCallKitService.reportCallState(callId, state);
        } catch (Exception e) {
            CallKitLog.e(TAG, "updateCallState: " + e);
        }
    }

    /**
     * Stores the new type on the cached call so a replay after reconnecting carries it, then sends
     * it to the service, skipping any registration check.
     */
    public void updateCallType(String callId, int callType) {
        CallKitLog.i(TAG, "updateCallType mIsBind " + mIsBind + ", callId = " + callId + ", callType = " + callType);
        try {
            if (mTempVoipCall != null) {
                mTempVoipCall.setVoipCallType(callType);
            }
            mCallKitService.reportCallType(callId, callType);
        } catch (Exception e) {
            CallKitLog.e(TAG, "updateCallType: " + e);
        }
    }

    /**
     * Internal listener for bind outcomes: onSuccess after a completed connection, and onFailed on
     * disconnect, dead binding or null binding.
     */
    interface OnBindCallKitServiceCallBack {
        void onSuccess();

        void onFailed();
    }
}
