package com.elnevel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the JSON handed back to the H5 page of the UKey bridge:
 * {@code {"code":"0","message":"","result":{...}}}. Values added with {@link #addParams} go
 * into {@code result}, values added with {@link #addParentParams} sit beside it (a parent
 * {@code code} replaces the default "0").
 */
public class H5ParamsUtils {

    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, Object> parentParams = new LinkedHashMap<>();

    private H5ParamsUtils() {
    }

    /**
     * @return a new, empty builder
     */
    public static H5ParamsUtils getInstance() {
        return new H5ParamsUtils();
    }

    public H5ParamsUtils addParams(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public H5ParamsUtils addParentParams(String key, Object value) {
        parentParams.put(key, value);
        return this;
    }

    public String build() {
        JSONObject root = new JSONObject();
        try {
            root.put("code", "0");
            root.put("message", "");
            for (Map.Entry<String, Object> entry : parentParams.entrySet()) {
                root.put(entry.getKey(), toJson(entry.getValue()));
            }
            JSONObject result = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                result.put(entry.getKey(), toJson(entry.getValue()));
            }
            root.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    private static Object toJson(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value;
    }
}
