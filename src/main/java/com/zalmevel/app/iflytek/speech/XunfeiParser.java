package com.zalmevel.app.iflytek.speech;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of an iFlytek dictation result.
 */
public class XunfeiParser {

    /**
     * Joins the first candidate word of each "ws" entry; an empty or malformed result gives the
     * words read so far ("" at worst).
     */
    public static String parseRecognizerResult(String json) {
        StringBuilder ret = new StringBuilder();
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                if (items.length() > 0) {
                    ret.append(items.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
