/*
 * Delivers a page of chat sessions to a PageResultCallback. Certain error codes still count as
 * results, the datas array is decoded with Gson, and ver_read_flag decides whether more pages
 * follow. Any other callback type is only logged.
 */
package com.zalmevel.app.imlib.callback.parser.session;

import android.os.RemoteException;

import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.parser.CallbackParser;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.utils.WLog;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject response) throws JSONException, RemoteException {
        super.parse(response);
        if (callback instanceof PageResultCallback) {
            // The opcode only decides whether the home-session log line is written.
            boolean isFromNative = response.optLong("opcode") == SdkOpCode.kOPGetHomeSessionList.getCode();
            if(isFromNative) {
                AppLog.d("CONVERSATION", "<------- native callback home session");
            }

            PageResultCallback callback = (PageResultCallback) this.callback;
            ErrorMsg errorMsg = getResultMsg(response);
            // Codes 50002, 20000, 10001 and 50005 are handled like success, giving an empty list
            // when datas is absent.
            if (errorMsg.isSuccess() || errorMsg.getErrorCode() == 50002 || errorMsg.getErrorCode() == 20000 || errorMsg.getErrorCode() == 10001 || errorMsg.getErrorCode() == 50005) {
                List<IMSession> data = new ArrayList<>();
                if (response.has("datas")) {
                    // A datas value that is not an array throws JSONException out of parse.
                    JSONArray dataArray = response.getJSONArray("datas");
                    data.addAll(GsonUtil.getObjects(dataArray.toString(), IMSession.class));
                }

                // hasNext is true only when ver_read_flag is present and reads as "1"; getString
                // also turns a numeric 1 into "1".
                boolean hasNext = response.has("ver_read_flag") && "1".equals(response.getString("ver_read_flag"));

                callback.onSuccess(data, hasNext);
            } else {
                callback.onError(errorMsg);
            }
        } else {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
        }
    }
}
