package com.zalmevel.app.util.language;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Multi-language texts. The server sends, per language id, a label object that maps a text id
 * (e.g. "56580") to the text; it is stored with {@link #saveMultiLanguageCacheData} and loaded into
 * memory with {@link #setMultiLanguageCacheDataToHashMap}. A text id without a label gives the
 * default text the caller passes. Named keys (e.g. "sure") are looked up among the app's string
 * resources.
 */
public class LanguageUtil {
    private static final String TAG = "LanguageUtil";
    private static final String KEY_LANGUAGE_DATA = "KEY_MULTI_LANGUAGE_DATA_";
    private static final String KEY_LANGUAGE_ID = "languageID";
    private static final String KEY_LANGUAGE_TYPE = "languageType";

    private static volatile HashMap<String, String> sLanguageMap = new HashMap<>();
    private static volatile boolean sLoaded = false;

    private LanguageUtil() {
    }

    private static Context appContext() {
        Context context = UtilContext.getApp();
        if (context == null) {
            try {
                context = com.blankj.utilcode.util.Utils.getApp();
            } catch (Exception e) {
                context = null;
            }
        }
        return context;
    }

    // ------------------------------------------------------------------ label store

    /** Stores the label object (JSON text) of a language id. */
    public static void saveMultiLanguageCacheData(String labelJson, String languageId) {
        if (TextUtils.isEmpty(labelJson) || TextUtils.isEmpty(languageId)) {
            return;
        }
        AppCacheUtils.putString(CacheType.DEFAULT, KEY_LANGUAGE_DATA + languageId, labelJson);
        sLanguageMap = parse(labelJson);
        sLoaded = true;
    }

    /** The stored label JSON of a language id, or "" when there is none. */
    public static String getLangDetailListData(String languageId) {
        if (TextUtils.isEmpty(languageId)) {
            return "";
        }
        return AppCacheUtils.get(CacheType.DEFAULT, KEY_LANGUAGE_DATA + languageId, "");
    }

    /** Loads the stored labels of the language id into memory. */
    public static void setMultiLanguageCacheDataToHashMap(Context context, String languageId) {
        String data = getLangDetailListData(languageId);
        if (!TextUtils.isEmpty(data)) {
            sLanguageMap = parse(data);
        } else {
            sLanguageMap = new HashMap<>();
        }
        sLoaded = true;
    }

    /** The labels in memory (id to text). */
    public static HashMap<String, String> getMultiLanguageHashMap() {
        ensureLoaded();
        return sLanguageMap;
    }

    private static HashMap<String, String> parse(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            AppLog.e(TAG, "bad label data: " + e.getMessage());
        }
        return map;
    }

    private static void ensureLoaded() {
        if (sLoaded) {
            return;
        }
        Context context = appContext();
        if (context != null) {
            setMultiLanguageCacheDataToHashMap(context, SharedPreferencesUtil.getString(context, KEY_LANGUAGE_ID));
        }
    }

    // ------------------------------------------------------------------ texts by id

    public static String getTextFromId(String id, String defaultText) {
        if (TextUtils.isEmpty(id)) {
            return defaultText;
        }
        ensureLoaded();
        String text = sLanguageMap.get(id);
        return TextUtils.isEmpty(text) ? defaultText : text;
    }

    public static String getTextFromId(Context context, String id, String defaultText) {
        return getTextFromId(id, defaultText);
    }

    /** The text of the id with the arguments filled in by String.format. */
    public static String getTextFromIdFormat(String id, String defaultText, Object... args) {
        String text = getTextFromId(id, defaultText);
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        try {
            return String.format(text, args);
        } catch (Exception e) {
            try {
                return String.format(defaultText, args);
            } catch (Exception e2) {
                return text;
            }
        }
    }

    /** The text of the id, with its first letter upper-cased when the app language is English. */
    public static String getUpperFirstInEn(String id, String defaultText) {
        String text = getTextFromId(id, defaultText);
        if (TextUtils.isEmpty(text) || !isEnglish()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.ENGLISH) + text.substring(1);
    }

    public static String getText(Context context, String id, String defaultText) {
        return getTextFromId(id, defaultText);
    }

    /** The app string resource with this name, or the name itself when there is none. */
    public static String getText(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        ensureLoaded();
        String label = sLanguageMap.get(key);
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        Context ctx = context != null ? context : appContext();
        if (ctx != null) {
            int resId = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
            if (resId != 0) {
                return ctx.getString(resId);
            }
        }
        return key;
    }

    /** Texts of the face-recognition screens (string resources, as {@link #getText(Context, String)}). */
    public static String getBaiDuFaceText(Context context, String key) {
        return getText(context, key);
    }

    // ------------------------------------------------------------------ language type

    private static String languageType() {
        Context context = appContext();
        String type = AppCacheUtils.get(CacheType.DEFAULT, "languageTypeNew", "");
        if (TextUtils.isEmpty(type) && context != null) {
            type = SharedPreferencesUtil.getString(context, KEY_LANGUAGE_TYPE);
        }
        return type == null ? "" : type;
    }

    /** True when the app language is Arabic ("ar_AE"). */
    public static boolean isArab() {
        return "ar_AE".equalsIgnoreCase(languageType());
    }

    private static boolean isEnglish() {
        String type = languageType();
        if (TextUtils.isEmpty(type)) {
            return Locale.getDefault().getLanguage().startsWith("en");
        }
        return type.toLowerCase(Locale.ENGLISH).startsWith("en");
    }
}
