/*
 * Handles the "setBadge" bridge command by passing an integer "count" to the launcher icon badge
 * helper and replying with a success or error JSON object.
 */
package com.zalmevel.app.businesskit.command.xiaoe;

import com.zalmevel.app.util.badges.IconBadgesHelper;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * Description: 更新徽章驱动
 */

public class CommandSetBadge implements MainProCommand {
    @Override
    public void execute(JSONObject dataJson, CallBackFunction dataCallBack) throws Exception {
        // A null payload or one without "count" changes nothing but still replies with success.
        if (dataJson != null && dataJson.has("count")) {
            try {
                // optInt coerces numeric strings such as "7" to 7 and returns 0 for values it
                // cannot convert, so a bad count sets the badge to 0 rather than failing.
                int count = dataJson.optInt("count");
                IconBadgesHelper.setBadgeNum(count);
                JSONObject jsonObject = AppJsonUtils.getSuccessObject();
                dataCallBack.onCallBack(jsonObject.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                JSONObject errorJsonObject = AppJsonUtils.getErrorObject();
                dataCallBack.onCallBack(errorJsonObject.toString());
            }
        } else {
            JSONObject jsonObject = AppJsonUtils.getSuccessObject();
            dataCallBack.onCallBack(jsonObject.toString());
        }
    }

    @Override
    public String name() {
        return "setBadge";
    }
}
