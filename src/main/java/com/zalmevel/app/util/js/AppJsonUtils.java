/*
 * Builds the reply objects of JS-bridge commands. Every public factory goes through build, which
 * puts errCode and errMsg into a new JSONObject, so each call returns a fresh object the caller
 * may extend. The IM variants add "from", naming the command answered, and "data" on success.
 */
package com.zalmevel.app.util.js;

import com.zalmevel.app.util.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies to JS-bridge commands: {"errCode":0,"errMsg":"ok"} on success, a non-zero errCode with
 * a message on failure. Commands add their own fields to the returned object.
 */
public final class AppJsonUtils {
    private static final String TAG = "AppJsonUtils";

    public static final String KEY_ERR_CODE = "errCode";
    public static final String KEY_ERR_MSG = "errMsg";
    public static final int CODE_SUCCESS = 0;
    /**
     * Code used by the error factories that take no code. A code passed in is stored as is by
     * build, even 0, which gives the success code with the text "fail".
     */
    public static final int CODE_ERROR = -1;

    private AppJsonUtils() {
    }

    public static JSONObject getSuccessObject() {
        return build(CODE_SUCCESS, "ok");
    }

    public static JSONObject getErrorObject() {
        return build(CODE_ERROR, "fail");
    }

    public static JSONObject getErrorObject(String msg) {
        return build(CODE_ERROR, msg);
    }

    public static JSONObject getErrorObject(int code) {
        return build(code, "fail");
    }

    public static JSONObject getErrorObject(int code, String msg) {
        return build(code, msg);
    }

    /**
     * Reply to an IM common command: which command ("from") it answers and its data.
     */
    public static JSONObject getImCommonJsResponseSuccess(String from, JSONObject data) {
        // A null data leaves no "data" key, since JSONObject.put with a null value removes the
        // mapping.
        JSONObject object = getSuccessObject();
        try {
            object.put("from", from);
            object.put("data", data);
        } catch (JSONException e) {
            AppLog.e(TAG, "getImCommonJsResponseSuccess", e);
        }
        return object;
    }

    public static JSONObject getImCommonJsResponseError(String from) {
        JSONObject object = getErrorObject();
        try {
            object.put("from", from);
        } catch (JSONException e) {
            AppLog.e(TAG, "getImCommonJsResponseError", e);
        }
        return object;
    }

    /**
     * A null msg becomes "", so errMsg is always present as a string.
     */
    private static JSONObject build(int code, String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_ERR_CODE, code);
            object.put(KEY_ERR_MSG, msg == null ? "" : msg);
        } catch (JSONException e) {
            AppLog.e(TAG, "build", e);
        }
        return object;
    }
}
