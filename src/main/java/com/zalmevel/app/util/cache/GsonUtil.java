package com.zalmevel.app.util.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.app.util.cache.typeadapter.DoubleTypeAdapter;
import com.zalmevel.app.util.cache.typeadapter.FloatTypeAdapter;
import com.zalmevel.app.util.cache.typeadapter.LongTypeAdapter;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared Gson. Numbers in server JSON are read leniently (empty or non-numeric strings
 * become 0) through the adapters in cache.typeadapter; null stays null for boxed numbers.
 */
public class GsonUtil {
    private static final String TAG = "GsonUtil";

    private static class Holder {
        private static final Gson GSON = new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter(false).nullSafe())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter(false))
                .registerTypeAdapter(Float.class, new FloatTypeAdapter(false).nullSafe())
                .registerTypeAdapter(float.class, new FloatTypeAdapter(false))
                .registerTypeAdapter(Long.class, new LongTypeAdapter(false).nullSafe())
                .registerTypeAdapter(long.class, new LongTypeAdapter(false))
                .create();
    }

    private GsonUtil() {
    }

    public static Gson getGson() {
        return Holder.GSON;
    }

    public static String toJson(Object object) {
        if (object == null) {
            return "";
        }
        return getGson().toJson(object);
    }

    /** The object as an org.json object, or null when it does not serialise to a JSON object. */
    public static JSONObject toJSONObject(Object object) {
        if (object == null) {
            return null;
        }
        try {
            return new JSONObject(getGson().toJson(object));
        } catch (Exception e) {
            AppLog.e(TAG, "toJSONObject: " + e.getMessage());
            return null;
        }
    }

    /** Parses the JSON; null for empty input or JSON that does not fit the class. */
    public static <T> T getObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        try {
            return getGson().fromJson(json, clazz);
        } catch (Exception e) {
            AppLog.e(TAG, "getObject: " + e.getMessage());
            return null;
        }
    }

    public static <T> T getObject(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return getGson().fromJson(json, type);
        } catch (Exception e) {
            AppLog.e(TAG, "getObject: " + e.getMessage());
            return null;
        }
    }

    /**
     * Used by the IM parsers for a message's embedded JSON body: a body that is not JSON of the
     * class gives null instead of failing the whole page.
     */
    public static <T> T getObjectForParser(String json, Class<T> clazz) {
        return getObject(json, clazz);
    }

    /** Parses a JSON array; an empty list for empty or bad input. */
    public static <T> List<T> getObjects(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(json) || clazz == null) {
            return list;
        }
        try {
            Type type = TypeToken.getParameterized(List.class, clazz).getType();
            List<T> parsed = getGson().fromJson(json, type);
            if (parsed != null) {
                list.addAll(parsed);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "getObjects: " + e.getMessage());
        }
        return list;
    }
}
