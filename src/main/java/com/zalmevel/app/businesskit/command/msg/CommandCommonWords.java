package com.zalmevel.app.businesskit.command.msg;

import com.zalmevel.app.util.CommandMessageDispatchUtils;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * 常用语: the phrase ("content") picked on the common-words page goes to the input that opened the page.
 */
public class CommandCommonWords implements MainProCommand {

    @Override
    public String name() {
        return "commonWords";
    }

    @Override
    public void execute(JSONObject param, CallBackFunction dataCallBack) throws Exception {
        CommandMessageDispatchUtils.getDefault().dispatchStringMessage(param.optString("content"));
        dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
    }
}
