package com.zalmevel.app.imlib.callback.parser;

import android.os.RemoteException;

import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.RetError;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.sdk.CallbackMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one engine reply (or notice) into calls on the caller's callback. The base parse looks
 * up the callback registered under the reply's request id ({@code imcbseqid}); subclasses then
 * read their data and call it.
 */
public abstract class CallbackParser {

    public static final String KEY_SEQ_ID = "imcbseqid";

    private static volatile User loginUser;

    /** Callback registered for the request that this reply answers; null for notices. */
    protected Object callback;

    public static void setLoginUser(User user) {
        loginUser = user;
    }

    public static User getLoginUser() {
        return loginUser;
    }

    public void parse(JSONObject response) throws JSONException, RemoteException {
        callback = null;
        if (response != null && response.has(KEY_SEQ_ID)) {
            callback = CallbackMap.getCallback(response.optLong(KEY_SEQ_ID));
        }
    }

    /**
     * Reads the reply envelope {@code {"ret":{"ret":code,"msg":text}}}. A reply without an
     * envelope (notices) counts as success.
     */
    public ErrorMsg getResultMsg(JSONObject response) {
        ErrorMsg errorMsg = new ErrorMsg();
        if (response == null) {
            return new ErrorMsg(ErrorMsg.UNKNOWN.getErrorCode(), ErrorMsg.UNKNOWN.getErrorMsg());
        }
        JSONObject ret = response.optJSONObject("ret");
        if (ret != null) {
            int code = ret.optInt("ret", 0);
            String msg = ret.optString("msg", "");
            errorMsg.setErrorCode(code);
            errorMsg.setErrorMsg(msg);
            if (code != 0) {
                errorMsg.setError(new RetError(code, msg));
            }
        }
        errorMsg.setResult(response.toString());
        return errorMsg;
    }
}
