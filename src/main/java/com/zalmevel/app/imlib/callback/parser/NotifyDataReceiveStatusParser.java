/*
 * Decodes a receive-status notification into NotifyDataReceiveStatus and passes it to the notice
 * handler of LibHandlerStub; a null response is skipped with no notification.
 */
package com.zalmevel.app.imlib.callback.parser;

import android.os.RemoteException;

import com.zalmevel.app.imlib.callback.result.NotifyDataReceiveStatus;
import com.zalmevel.app.imlib.ipc.LibHandlerStub;
import com.zalmevel.app.util.cache.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyDataReceiveStatusParser extends CallbackParser {

    @Override
    public void parse(JSONObject response) throws JSONException, RemoteException {
        super.parse(response);

        if (response != null) {
            // Gson maps the whole response object.
            NotifyDataReceiveStatus data = GsonUtil.getObject(response.toString(), NotifyDataReceiveStatus.class);
            LibHandlerStub.getInstance().getNoticeHandler().onNotifyDataReceiveStatus(data);
        }
    }
}
