/*
 * Bridge command "canGetLocalUserOrDep" answers the web page with a success object whose haveData
 * is 1 only when the local HRM config is on and the cached book-init flag is true, and 0
 * otherwise.
 */
package com.zalmevel.app.businesskit.command.base;

import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

public class JsapiCanGetLocalUserOrDep implements MainProCommand {
    @Override
    public String name() {
        return "canGetLocalUserOrDep";
    }

    @Override
    public void execute(JSONObject params, CallBackFunction dataCallBack) {
        try {
            JSONObject object = AppJsonUtils.getSuccessObject();
            // A missing key reads as false, so haveData is 0 until the flag has been stored as
            // true.
            Boolean success = AppCacheUtils.get("KEY_BOOK_INIT_FINISH", Boolean.valueOf(false));
            if (Config.and_localhrm && success) {
                object.put("haveData", 1);
            } else {
                object.put("haveData", 0);
            }
            AppLog.e("LocalBook", "book haveData=" + object.toString());
            // If building the reply throws, the exception is printed and the callback is never
            // called.
            dataCallBack.onCallBack(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
