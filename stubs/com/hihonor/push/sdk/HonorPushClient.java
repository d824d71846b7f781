// Stand-in for the Honor push SDK (com.hihonor.mcs:push), which no public registry serves.
// The push token is device-local: made once (random), kept in the app's preferences until
// deletePushToken. init(ctx, true) hands a newly made token to the app's HonorMessageService
// (onNewToken) as the SDK's automatic init does. Push is supported on devices whose
// manufacturer is HONOR. Callbacks run on the main thread.
package com.hihonor.push.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

public class HonorPushClient {
    private static final String PREFS = "hihonor_push_stub";
    private static final String KEY_TOKEN = "token";
    private static final int ERROR_NOT_INIT = 8002001;
    private static final int ERROR_NOT_SUPPORT = 8002002;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;

    private static class Holder {
        private static final HonorPushClient INSTANCE = new HonorPushClient();
    }

    public static HonorPushClient getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context ctx, boolean isAutoInit) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (isAutoInit && checkSupportHonorPush(context) && prefs().getString(KEY_TOKEN, null) == null) {
            sendToken(obtainToken());
        }
    }

    /**
     * The ctx argument is not used here: only Build.MANUFACTURER decides, so every HONOR-made
     * device passes, whereas the SDK checks the device's push service.
     */
    public boolean checkSupportHonorPush(Context ctx) {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (context == null) {
            main.post(() -> callback.onFailure(ERROR_NOT_INIT, "HonorPushClient is not initialised"));
            return;
        }
        if (!checkSupportHonorPush(context)) {
            main.post(() -> callback.onFailure(ERROR_NOT_SUPPORT, "Honor push is not supported on this device"));
            return;
        }
        String token = obtainToken();
        main.post(() -> callback.onSuccess(token));
    }

    public void deletePushToken(HonorPushCallback<Void> callback) {
        if (context == null) {
            if (callback != null) {
                main.post(() -> callback.onFailure(ERROR_NOT_INIT, "HonorPushClient is not initialised"));
            }
            return;
        }
        prefs().edit().remove(KEY_TOKEN).apply();
        if (callback != null) {
            main.post(() -> callback.onSuccess(null));
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized String obtainToken() {
        String token = prefs().getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    private void sendToken(String token) {
        Intent intent = new Intent(HonorMessageService.ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return;
        }
        intent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
        intent.putExtra("event", "token").putExtra("token", token);
        context.startService(intent);
    }
}
