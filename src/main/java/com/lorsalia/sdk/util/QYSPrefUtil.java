package com.lorsalia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the seal module: whether each use guide was shown ("do not show again").
 * Guide types: 1 normal, 2 across, 3 remote, 4 handle (Zhangin type 4), 5 HuiLang normal,
 * 6 HuiLang across.
 */
public final class QYSPrefUtil {

    private static final String PREF_NAME = "qys_seal_pref";
    private static final String KEY_NORMAL = "zhangin_guide_normal_shown";
    private static final String KEY_ACROSS = "zhangin_guide_across_shown";
    private static final String KEY_REMOTE = "zhangin_guide_remote_shown";
    private static final String KEY_HANDLE = "zhangin_guide_handle_shown";
    private static final String KEY_TYPE5 = "huilang_guide_normal_shown";
    private static final String KEY_TYPE6 = "huilang_guide_across_shown";

    private QYSPrefUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void mark(Context context, String key) {
        if (context != null) {
            prefs(context).edit().putBoolean(key, true).apply();
        }
    }

    private static boolean get(Context context, String key) {
        return context != null && prefs(context).getBoolean(key, false);
    }

    public static void markNormalGuildShown(Context context) {
        mark(context, KEY_NORMAL);
    }

    public static void markAcrossGuildShown(Context context) {
        mark(context, KEY_ACROSS);
    }

    public static void markRemoteGuildShown(Context context) {
        mark(context, KEY_REMOTE);
    }

    public static void markHandleGuildShown(Context context) {
        mark(context, KEY_HANDLE);
    }

    public static void markType5GuildShown(Context context) {
        mark(context, KEY_TYPE5);
    }

    public static void markType6GuildShown(Context context) {
        mark(context, KEY_TYPE6);
    }

    public static boolean isZhanginGuideShown(Context context) {
        return get(context, KEY_NORMAL);
    }

    public static boolean isZhanginAcrossGuideShown(Context context) {
        return get(context, KEY_ACROSS);
    }

    public static boolean isZhanginRemoteGuideShown(Context context) {
        return get(context, KEY_REMOTE);
    }

    public static boolean isZhanginType4GuideShown(Context context) {
        return get(context, KEY_HANDLE);
    }

    public static boolean isHuilangGuideShown(Context context) {
        return get(context, KEY_TYPE5);
    }

    public static boolean isHuilangAcrossGuideShown(Context context) {
        return get(context, KEY_TYPE6);
    }
}
