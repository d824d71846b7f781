/*
 * Stores one int per permission name in a private preferences file under the application context.
 * apply writes asynchronously, and a later save for the same permission overwrites the earlier
 * count.
 */
package com.zalmevel.app.util.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Remembers how often each runtime permission was denied.
 */
public final class SharedPreferencesUtil {
    private static final String PREFS_NAME = "permission_deny_count";

    private SharedPreferencesUtil() {
    }

    public static void savePermissionDenyCount(Context context, String permission, int count) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return;
        }
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(permission, count).apply();
    }
}
