package com.zalmevel.app.util.cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalmevel.app.util.cache.utils.CacheCallback;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.utils.AppExecutors;

import java.lang.reflect.Type;

/**
 * Object cache on top of {@link AppCacheUtils}: beans are stored as JSON. Without a key, a bean is
 * stored under its class name, so there is one cached instance per class.
 */
public class CacheAPI {

    private static final String KEY_PREFIX = "KEY_CACHE_API_";

    private CacheAPI() {
    }

    private static String keyOf(Class<?> clazz) {
        return KEY_PREFIX + clazz.getName();
    }

    /** Saves the object as the cached instance of its class (DEFAULT scope). */
    public static void save(Object object) {
        if (object == null) {
            return;
        }
        AppCacheUtils.putString(CacheType.DEFAULT, keyOf(object.getClass()), GsonUtil.toJson(object));
    }

    public static void save(CacheType type, String key, Object object) {
        if (object == null || TextUtils.isEmpty(key)) {
            return;
        }
        AppCacheUtils.putString(type, key, object instanceof String ? (String) object : GsonUtil.toJson(object));
    }

    /** The cached instance of the class, or null. */
    public static <T> T getSyn(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        return GsonUtil.getObject(AppCacheUtils.get(CacheType.DEFAULT, keyOf(clazz), ""), clazz);
    }

    /** The object under the key of the scope; an empty key means the class's own entry. */
    public static <T> T getSyn(CacheType type, String key, Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            return getSyn(clazz);
        }
        String value = AppCacheUtils.get(type, key, "");
        if (clazz == String.class) {
            return TextUtils.isEmpty(value) ? null : clazz.cast(value);
        }
        return GsonUtil.getObject(value, clazz);
    }

    public static void remove(Class<?> clazz) {
        if (clazz != null) {
            AppCacheUtils.remove(CacheType.DEFAULT, keyOf(clazz));
        }
    }

    /**
     * Reads the object under the key off the main thread and reports it on the main thread:
     * onSuccess with the bean (type from the callback's generic argument), onFail when nothing
     * usable is cached.
     */
    public static <T> void get(final CacheType type, final String key, final CacheCallback<T> callback) {
        if (callback == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                String error = null;
                try {
                    String json = AppCacheUtils.get(type, key, "");
                    if (TextUtils.isEmpty(json)) {
                        error = "no cache for " + key;
                    } else {
                        Type valueType = callback.getType();
                        if (valueType == String.class) {
                            @SuppressWarnings("unchecked")
                            T value = (T) json;
                            result = value;
                        } else {
                            result = GsonUtil.getObject(json, valueType);
                        }
                        if (result == null) {
                            error = "cache for " + key + " cannot be parsed";
                        }
                    }
                } catch (Exception e) {
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final T finalResult = result;
                final String finalError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            callback.onSuccess(finalResult);
                        } else {
                            callback.onFail(finalError);
                        }
                    }
                });
            }
        });
    }
}
