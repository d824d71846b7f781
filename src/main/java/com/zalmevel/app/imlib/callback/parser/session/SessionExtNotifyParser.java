/*
 * Decodes each entry of the datas array into SessionExtData and passes the list to the notice
 * handler of LibHandlerStub, which runs even when the list is empty.
 */
package com.zalmevel.app.imlib.callback.parser.session;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalmevel.app.imlib.callback.parser.CallbackParser;
import com.zalmevel.app.imlib.callback.result.SessionExtData;
import com.zalmevel.app.imlib.ipc.LibHandlerStub;
import com.zalmevel.app.util.cache.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionExtNotifyParser extends CallbackParser {

    @Override
    public void parse(JSONObject response) throws JSONException, RemoteException {
        super.parse(response);

        List<SessionExtData> data = new ArrayList<>();
        if (response != null && response.has("datas")) {
            // A datas value that is not an array throws JSONException out of parse.
            JSONArray dataArray = response.getJSONArray("datas");
            for (int i = 0; i < dataArray.length(); i++) {
                try {
                    String jsonStr = dataArray.optString(i);
                    // Empty element strings are skipped, and entries that fail to decode are
                    // logged and dropped.
                    if (!TextUtils.isEmpty(jsonStr)) {
                        data.add(GsonUtil.getObject(jsonStr, SessionExtData.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        LibHandlerStub.getInstance().getNoticeHandler().onNotifySessionExt(data);
    }
}
