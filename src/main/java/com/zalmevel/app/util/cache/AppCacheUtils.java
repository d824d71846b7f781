/*
 * Keeps typed values in SharedPreferences files whose names carry the scope: one default file, one
 * per server host taken from NewAPIConst.HOST, one per host and login user, and named custom int
 * stores. File names are worked out again on every call, so a change of host or user sends reads
 * and writes to another file. Reads go from get through readTyped to convert, which turns a stored
 * value of another kind into the default's type where it can. Writes pick the matching editor
 * method and apply. clearAll empties every file that carries the prefix.
 */
package com.zalmevel.app.util.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import java.io.File;

/**
 * Typed key-value store on SharedPreferences. Each {@link CacheType} is a separate file: DEFAULT is
 * shared, SERVER_KEY is kept per server host, SERVER_USER_KEY per server host and user.
 * Values keep their type (String, Boolean, Integer, Long, Float); a read returns the given default
 * when the key is missing or holds a value of another kind. Numbers are converted between
 * Integer, Long and Float as the default asks.
 */
public class AppCacheUtils {
    private static final String TAG = "AppCacheUtils";
    /**
     * clearAll finds this class's files by this prefix in shared_prefs, so every file name built
     * here must start with it.
     */
    private static final String FILE_PREFIX = "app_cache_";
    private static final String FILE_DEFAULT = FILE_PREFIX + "default";

    private static Context sContext;

    private AppCacheUtils() {
    }

    public static void initCache(Context context) {
        if (context != null) {
            // The application context is kept so the static field does not hold an Activity alive.
            // The given context is used only when it has none.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static Context getContext() {
        if (sContext == null) {
            // When initCache was never called, the context comes from the utilcode library's
            // Utils.getApp.
            sContext = com.blankj.utilcode.util.Utils.getApp();
        }
        return sContext;
    }

    private static String hostKey() {
        String host = NewAPIConst.HOST;
        if (TextUtils.isEmpty(host)) {
            // Without a host, every server scope shares the "nohost" name.
            return "nohost";
        }
        String name = Uri.parse(host).getHost();
        if (TextUtils.isEmpty(name)) {
            name = host;
        }
        // A host with a scheme gives just its host name; one that yields no host is used whole.
        // Any character other than letters, digits, '.', '_' and '-' becomes '_', so ':' and '/'
        // cannot reach the file name.
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String fileName(CacheType type) {
        if (type == null || type == CacheType.DEFAULT) {
            // A null type is read and written as DEFAULT.
            return FILE_DEFAULT;
        }
        if (type == CacheType.SERVER_KEY) {
            return FILE_PREFIX + "server_" + hostKey();
        }
        // Any other type is per user. The id is read on each call, so values written while no one
        // is logged in go to the "nouser" file and are not seen after login.
        String user = SharedPreferencesUtil.getLoginUserId(getContext());
        return FILE_PREFIX + "user_" + hostKey() + "_" + (TextUtils.isEmpty(user) ? "nouser" : user.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    private static SharedPreferences prefs(String fileName) {
        return getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(CacheType type) {
        return prefs(fileName(type));
    }

    // ------------------------------------------------------------------ read

    public static <T> T get(String key, T defaultValue) {
        return get(CacheType.DEFAULT, key, defaultValue);
    }

    public static <T> T get(CacheType type, String key, T defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            SharedPreferences prefs = prefs(type);
            // A missing key returns the default at once, before any typed getter runs.
            if (!prefs.contains(key)) {
                return defaultValue;
            }
            // Example: a stored Long 5 read with Integer default 0 makes getInt throw
            // ClassCastException. readTyped then returns the raw Long, and convert turns it into
            // Integer 5.
            return convert(readTyped(prefs, key, defaultValue), defaultValue);
        } catch (Exception e) {
            AppLog.e(TAG, "get " + key + ": " + e.getMessage());
            return defaultValue;
        }
    }

    /** Reads an int from a named store of its own (see {@link #putIntCustom}). */
    public static int getCustom(String cacheName, String key, int defaultValue) {
        if (TextUtils.isEmpty(cacheName) || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences prefs = prefs(FILE_PREFIX + "custom_" + cacheName);
        // A missing key comes back as the default from getInt. A value stored as Long or Float is
        // converted to int.
        Integer value = convert(readTyped(prefs, key, defaultValue), defaultValue);
        return value == null ? defaultValue : value;
    }

    /** Reads with the getter of the default's type; another stored type is read as it is. */
    private static Object readTyped(SharedPreferences prefs, String key, Object defaultValue) {
        try {
            if (defaultValue instanceof String) {
                return prefs.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return prefs.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return prefs.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                return prefs.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return prefs.getFloat(key, (Float) defaultValue);
            }
        } catch (ClassCastException e) {
            // stored under another type: fall through to the raw value
        }
        // Reached on a type mismatch, or for a default with no typed getter such as Double. The
        // raw value may be null, and convert then returns the default.
        return prefs.getAll().get(key);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object value, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // With a null default the stored object is returned unconverted, so the caller's T must
        // match the stored type.
        if (defaultValue == null || defaultValue.getClass().isInstance(value)) {
            return (T) value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (defaultValue instanceof Long) {
                return (T) Long.valueOf(number.longValue());
            }
            if (defaultValue instanceof Integer) {
                // Narrowing keeps only the low 32 bits; a stored Long 4294967297 reads as Integer
                // 1.
                return (T) Integer.valueOf(number.intValue());
            }
            if (defaultValue instanceof Float) {
                return (T) Float.valueOf(number.floatValue());
            }
            if (defaultValue instanceof Double) {
                return (T) Double.valueOf(number.doubleValue());
            }
        }
        if (defaultValue instanceof String) {
            // Any other stored value is given as text for a String default, for example Integer 7
            // becomes "7".
            return (T) String.valueOf(value);
        }
        // A value that cannot be converted, such as "abc" with an Integer default, yields the
        // default.
        return defaultValue;
    }

    // ------------------------------------------------------------------ write

    /** Stores a String, Boolean, Integer, Long, Float or Double; other objects as their JSON. */
    public static void put(String key, Object value) {
        put(CacheType.DEFAULT, key, value);
    }

    public static void put(CacheType type, String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = prefs(type).edit();
        if (value == null) {
            // Writing null deletes the key, so the next get returns the caller's default.
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            // SharedPreferences has no double, so a Double is narrowed to float. It reads back as
            // Float, and convert widens it again for a Double default.
            editor.putFloat(key, ((Double) value).floatValue());
        } else {
            // Other objects are stored as their JSON string and can be read back only with a
            // String default.
            editor.putString(key, GsonUtil.toJson(value));
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    public static void putString(String key, String value) {
        put(CacheType.DEFAULT, key, value);
    }

    public static void putString(CacheType type, String key, String value) {
        put(type, key, value);
    }

    public static void putBoolean(String key, boolean value) {
        put(CacheType.DEFAULT, key, value);
    }

    public static void putBoolean(CacheType type, String key, boolean value) {
        put(type, key, value);
    }

    public static void putLong(String key, long value) {
        put(CacheType.DEFAULT, key, value);
    }

    public static void putLong(CacheType type, String key, long value) {
        put(type, key, value);
    }

    public static void putInt(String key, int value) {
        put(CacheType.DEFAULT, key, value);
    }

    public static void putInt(CacheType type, String key, int value) {
        put(type, key, value);
    }

    /** Writes an int into a named store of its own, apart from the typed scopes. */
    public static void putIntCustom(String cacheName, String key, int value) {
        if (TextUtils.isEmpty(cacheName) || TextUtils.isEmpty(key)) {
            return;
        }
        // Custom stores live in "app_cache_custom_" plus cacheName, apart from the scoped files,
        // yet clearAll still reaches them through the prefix.
        prefs(FILE_PREFIX + "custom_" + cacheName).edit().putInt(key, value).apply();
    }

    public static void remove(CacheType type, String key) {
        if (!TextUtils.isEmpty(key)) {
            prefs(type).edit().remove(key).apply();
        }
    }

    /** Empties every cache file of this class (all scopes, servers, users and custom stores). */
    public static void clearAll() {
        Context context = getContext();
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith(FILE_PREFIX) && name.endsWith(".xml")) {
                    // Clearing through getSharedPreferences rather than deleting the file also
                    // empties the copy this process holds in memory. Cutting off ".xml" gives the
                    // name that method expects, and commit finishes the write before clearAll
                    // returns.
                    prefs(name.substring(0, name.length() - 4)).edit().clear().commit();
                }
            }
        }
        // The current scopes are cleared by name as well, because their file may not exist on disk
        // yet while an apply is still pending.
        prefs(FILE_DEFAULT).edit().clear().commit();
        prefs(CacheType.SERVER_KEY).edit().clear().commit();
        prefs(CacheType.SERVER_USER_KEY).edit().clear().commit();
    }
}
