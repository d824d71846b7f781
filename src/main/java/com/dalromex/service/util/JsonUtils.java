/*
 * Wraps Gson conversion so that failures are logged instead of thrown. Both fromJson variants
 * return null on any exception, and toJson returns an empty string for a null object or a failed
 * conversion.
 */
package com.dalromex.service.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * json转换工具类
 */
public class JsonUtils {

	private static final String TAG = "JsonUtils";

	public static <T> T fromJson(String json, Class<T> classOfT){
		try {
			return new Gson().fromJson(json, classOfT);
		}catch (Exception e){
			CallKitLog.e(TAG, "fromJson " + e);
			return null;
		}
	}

	/**
	 * Takes a reflect Type so that generic targets, such as parameterized lists, can be parsed.
	 */
	public static <T> T fromJson(String json, Type type) {
		try {
			return new Gson().fromJson(json, type);
		}catch (Exception e){
			CallKitLog.e(TAG, "fromJson " + e);
			return null;
		}
	}

	public static String toJson(Object object) {
		if (object == null){
			return "";
		}
		String str = "";
		try {
			str = new Gson().toJson(object);
		}catch (Exception e){
			CallKitLog.e(TAG, "toJson " + e);
		}
		return str;
	}
}
