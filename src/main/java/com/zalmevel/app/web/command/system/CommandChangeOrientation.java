/*
 * Handles the web bridge's "changeOrientation" command. It maps a numeric "orientation" parameter
 * to a requested screen orientation on the hosting activity and then answers the page with a
 * success object.
 */
package com.zalmevel.app.web.command.system;

import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

public class CommandChangeOrientation implements WebProCommand {
    @Override
    public void execute(FragmentActivity mActivity, View mRootView, JSONObject mParames, CallBackFunction mCallBackFunction) {
        try {
            AppLog.i("JS_LOG_TAG", "CommandChangeOrientation:param--" + mParames.toString());
            // optInt yields 0 when the key is missing or not numeric, so a request without
            // "orientation" locks the screen to portrait.
            int orientation = mParames.optInt("orientation");
            // With a null activity nothing is applied and no callback is sent, so the page gets no
            // answer.
            if (mActivity != null) {
                if (orientation == 0) {//纵向
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                } else if (orientation == 1) {//横向
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                } else if (orientation == -1) {//横纵向切换
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                // Success is reported even for an unmatched value; for example 2 leaves the
                // orientation untouched but still answers success.
                JSONObject mJsonObject = AppJsonUtils.getSuccessObject();
                mCallBackFunction.onCallBack(mJsonObject.toString());
                AppLog.i("JS_LOG_TAG", "CommandChangeOrientation:callBack--" + mJsonObject.toString());
            }
        } catch (Exception e) {
            // Failures are only printed, and no error callback reaches the page.
            e.printStackTrace();
        }
    }


    @Override
    public String name() {
        return "changeOrientation";
    }
}
