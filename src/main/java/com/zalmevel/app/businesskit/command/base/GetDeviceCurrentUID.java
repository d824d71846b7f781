/*
 * Answers the page's "getDeviceCurrentUser" call with the Android user number of the running
 * process, derived from its UID.
 */
package com.zalmevel.app.businesskit.command.base;

import android.os.Process;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 *
 * 获取当前设备用户
 *
 */
public class GetDeviceCurrentUID implements WebProCommand {

    @Override
    public String name() {
        return "getDeviceCurrentUser";
    }

    @Override
    public void execute(FragmentActivity context, View view, JSONObject jsonObject, CallBackFunction dataCallBack) throws Exception {
        try {
            int myUid = Process.myUid();
            // Android gives each user a block of 100000 UIDs, so integer division yields the user
            // number; for example, UID 1010123 gives "10", and any UID below 100000 gives "0".
            String uid = (myUid / 100000) + "";
            JSONObject successObject = AppJsonUtils.getSuccessObject();
            successObject.put("deviceCurrentUser", uid);
            dataCallBack.onCallBack(successObject.toString());
        } catch (Exception e) {
            // On failure the reply is an error object with the exception text under "errMsg".
            try {

                JSONObject errorObject = AppJsonUtils.getErrorObject();
                errorObject.put("errMsg",e.toString());
                dataCallBack.onCallBack(errorObject.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            e.printStackTrace();
        }

    }
}
