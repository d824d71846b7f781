/*
 * Maps a session-change notification with Gson into NotifyASyncHomeSessionResult and forwards it
 * to the notice handler of LibHandlerStub.
 */
package com.zalmevel.app.imlib.callback.parser.session;

import android.os.RemoteException;

import com.zalmevel.app.imlib.callback.parser.CallbackParser;
import com.zalmevel.app.imlib.callback.result.NotifyASyncHomeSessionResult;
import com.zalmevel.app.imlib.ipc.LibHandlerStub;
import com.zalmevel.app.util.cache.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifySessionChangeParser extends CallbackParser {

    @Override
    public void parse(JSONObject response) throws JSONException, RemoteException {
        super.parse(response);

        // Any exception here, from decoding or from the handler, is printed and swallowed, so no
        // change is delivered.
        try {
            NotifyASyncHomeSessionResult notifyASyncHomeSessionResult = GsonUtil.getObject(response.toString(), NotifyASyncHomeSessionResult.class);
            LibHandlerStub.getInstance().getNoticeHandler().NotifySessionChange(notifyASyncHomeSessionResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
