/*
 * Opens a mini program through IThirdLoginWeChatService when a web page sends the
 * openWXMiniProgram bridge call, using the page's userName, path and type. The service reports
 * back through MiniProgramSelectCallBack, and that callback turns the result into the page's
 * reply. A result of 0 gives a success object carrying extMsg, and any other result gives an error
 * object built from the result code and message.
 */
package com.zalmevel.app.web.command.thirdlogin;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IThirdLoginWeChatService;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.thirdlogin.callback.MiniProgramSelectCallBack;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开微信小程序的命令
 */
public class CommandOpenWXMiniProgram implements WebProCommand {
    @Override
    public void execute(FragmentActivity activity, View view, JSONObject param, CallBackFunction dataCallBack) {
        try {
            AppLog.i("JS_LOG_TAG", "CommandOpenWXMiniProgram:param--" + param.toString());
            // optString returns an empty string for a missing key, so path and type may reach the
            // service as empty strings rather than null.
            String userName = param.optString("userName");
            String path = param.optString("path");
            String type = param.optString("type");
            // With no userName the command returns without calling dataCallBack, so the page gets
            // no reply at all; the same holds when activity is missing. A missing service replies
            // an error.
            if (TextUtils.isEmpty(userName)) return;

            if (activity != null) {
                // 获取三方登录服务，进入小程序
                IThirdLoginWeChatService thirdLoginWeChatService = EmobileServiceLoader.load(IThirdLoginWeChatService.class);
                if (thirdLoginWeChatService != null) {
                    thirdLoginWeChatService.getMiniProgramDataNew(activity, path, userName, new MiniProgramSelectCallBack() {
                        @Override
                        public void onChooseMini(int result, String extMsg) {
                            if (result == 0) {  //跳转小程序成功的回调
                                JSONObject object = AppJsonUtils.getSuccessObject();
                                try {
                                    // If put fails, the failure is only printed and the success
                                    // reply still goes out, without extMsg.
                                    object.put("extMsg", extMsg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dataCallBack.onCallBack(object.toString());
                            } else {
                                // A non-zero result is passed on as the error code, so the page
                                // can tell one failure from another.
                                JSONObject object = AppJsonUtils.getErrorObject(result, extMsg);
                                dataCallBack.onCallBack(object.toString());
                            }
                        }
                    }, type);
                } else {
                    dataCallBack.onCallBack(AppJsonUtils.getErrorObject("wechat service unavailable").toString());
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null param at the first log line, is swallowed here and the
            // page gets no reply.
            e.printStackTrace();
        }
    }

    @Override
    public String name() {
        return "openWXMiniProgram";
    }
}
