/*
 * Handles the page's "unLock" call: the current activity broadcasts a refresh-header intent and an
 * unlock-success intent, then a success object is returned to the page.
 */
package com.zalmevel.app.businesskit.command.base;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

public class CommandUnLock implements WebProCommand {
    @Override
    public String name() {
        return "unLock";
    }

    @Override
    public void execute(FragmentActivity currentActivity, View contentView, JSONObject jsonObject, CallBackFunction dataBackFunction)
            throws Exception {
        try {

            // With no activity, both broadcasts are skipped but the page is still told the call
            // succeeded.
            if (currentActivity != null) {
                AppLog.i("CommandUnLock", "CommandUnLock");
                currentActivity.sendBroadcast(new Intent("ACTION_REFRESH_CLIENT_HEADER"));
                currentActivity.sendBroadcast(new Intent("ACTION_REFRESH_UNLOCK_SUCCESS"));//通知解锁成功
            }
            dataBackFunction.onCallBack(AppJsonUtils.getSuccessObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
