package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Signing history of the mobile certificate module: when the user last confirmed a signing,
 * and the id of the last signing that completed.
 */
public final class SpHelper {

    private static final String NAME = "qys_cert_sign";
    private static final String KEY_LAST_TIME = "last_confirm_time";
    private static final String KEY_LAST_TAG = "last_signs_id";
    private static final String KEY_CURRENT = "current_signs_id";

    private SpHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveLastTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_TIME, time).apply();
    }

    public static long getLastTime(Context context) {
        return prefs(context).getLong(KEY_LAST_TIME, 0);
    }

    public static void saveLastTag(Context context, String signsId) {
        prefs(context).edit().putString(KEY_LAST_TAG, signsId).apply();
    }

    /**
     * @return the id of the last completed signing, empty when none
     */
    public static String getLastTag(Context context) {
        return prefs(context).getString(KEY_LAST_TAG, "");
    }

    /**
     * Remembers the signing being authorised, so it can be found again after the screen is gone.
     */
    public static void saveCurrentSignsId(Context context, String signsId) {
        prefs(context).edit().putString(KEY_CURRENT, signsId).apply();
    }

    public static String getCurrentSignsId(Context context) {
        return prefs(context).getString(KEY_CURRENT, "");
    }
}
