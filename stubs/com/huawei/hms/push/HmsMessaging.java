// Stand-in for Huawei HMS push (com.huawei.hms:push), which Maven Central does not serve.
// setAutoInitEnabled(true) makes HMS apply for the push token and hand it to the app's
// HmsMessageService (onNewToken). The token is device-local: made once (random) and kept in the
// app's preferences.
package com.huawei.hms.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public class HmsMessaging {
    private static final String PREFS = "hms_push_stub";
    private static HmsMessaging instance;
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context;
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new HmsMessaging(app != null ? app : context);
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("auto_init", enabled).apply();
        if (!enabled) {
            return;
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        Intent intent = new Intent(HmsMessageService.ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return;
        }
        intent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
        intent.putExtra("event", "token").putExtra("token", token);
        context.startService(intent);
    }
}
