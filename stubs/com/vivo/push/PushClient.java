// Stand-in for the vivo push SDK (vivo push aar), which no public registry serves.
// The regId is device-local: made (random) by the first turnOnPush after initialize and kept in
// the app's preferences; a new one is also handed to the app's OpenClientPushMessageReceiver
// (onReceiveRegId). Push is supported on devices whose manufacturer is vivo. Listeners are
// answered on the main thread.
package com.vivo.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.List;
import java.util.UUID;

public class PushClient {
    private static final String PREFS = "vivo_push_stub";
    private static final int STATE_OK = 0;
    private static final int STATE_NOT_INIT = 101;
    private static final int STATE_NOT_SUPPORT = 102;
    private static PushClient instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("PushClient needs a context");
            }
            Context app = context.getApplicationContext();
            instance = new PushClient(app != null ? app : context);
        }
        return instance;
    }

    public boolean isSupport() {
        // Decides by manufacturer alone, whereas the vivo SDK asks the system's push service
        // whether push is supported.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (config == null || !config.agreePrivacyStatement) {
            throw new VivoPushException("the privacy statement must be agreed before initialize");
        }
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        int state;
        String newRegId = null;
        if (!initialized) {
            state = STATE_NOT_INIT;
        } else if (!isSupport()) {
            state = STATE_NOT_SUPPORT;
        } else {
            state = STATE_OK;
            if (prefs().getString("regid", null) == null) {
                // The regId is a random value made and kept on the device, whereas the vivo SDK
                // gets it from the vivo push service, so no push server knows this one.
                newRegId = UUID.randomUUID().toString().replace("-", "");
                prefs().edit().putString("regid", newRegId).apply();
            }
            prefs().edit().putBoolean("on", true).apply();
        }
        final int result = state;
        if (listener != null) {
            main.post(() -> listener.onStateChanged(result));
        }
        if (newRegId != null) {
            sendRegId(newRegId);
        }
    }

    public void turnOffPush(IPushActionListener listener) {
        prefs().edit().putBoolean("on", false).apply();
        if (listener != null) {
            main.post(() -> listener.onStateChanged(STATE_OK));
        }
    }

    public void getRegId(IPushQueryActionListener listener) {
        String regId = prefs().getString("regid", null);
        main.post(() -> {
            if (regId != null) {
                listener.onSuccess(regId);
            } else {
                listener.onFail(STATE_NOT_INIT);
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void sendRegId(String regId) {
        Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            return;
        }
        // The regId goes to the first matching receiver of this app by a local broadcast; no
        // server message ever reaches it here.
        intent.setComponent(new ComponentName(context.getPackageName(), receivers.get(0).activityInfo.name));
        intent.putExtra("event", "regid").putExtra("token", regId);
        context.sendBroadcast(intent);
    }
}
