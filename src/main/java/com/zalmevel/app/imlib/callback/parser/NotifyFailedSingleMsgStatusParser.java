/*
 * Collects failed single-chat messages from failed_datas, building each through
 * ParserMap.toMessage, and reports them to the notice handler of LibHandlerStub.
 */
package com.zalmevel.app.imlib.callback.parser;

import android.os.RemoteException;

import com.zalmevel.app.imlib.ipc.LibHandlerStub;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.sdk.ParserMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyFailedSingleMsgStatusParser extends CallbackParser {

    @Override
    public void parse(JSONObject response) throws JSONException, RemoteException {
        super.parse(response);

        List<Message> failedMsgList = new ArrayList<>();
        if (response != null && response.has("failed_datas")) {
            JSONArray datasArray = response.optJSONArray("failed_datas");
            if (datasArray != null && datasArray.length() > 0) {
                for (int i = 0; i < datasArray.length(); i++) {
                    try {
                        String jsonStr = datasArray.optString(i);
                        // Text that is not a JSON object makes the constructor throw; that element
                        // is logged and skipped.
                        failedMsgList.add(ParserMap.toMessage(new JSONObject(jsonStr)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The handler runs even when the response is null or lacks failed_datas, and then receives
        // an empty list.
        LibHandlerStub.getInstance().getNoticeHandler().onNotifyFailedSingleMsgStatus(failedMsgList);
    }
}
