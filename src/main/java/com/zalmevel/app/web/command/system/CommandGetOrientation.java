/*
 * Handles the bridge's "getOrientation" command by reading the default display's rotation and
 * answering with a success object that carries 1 for landscape and 0 otherwise. The rotation check
 * is also exposed as a static helper that takes any Context.
 */
package com.zalmevel.app.web.command.system;

import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

public class CommandGetOrientation implements WebProCommand {
    @Override
    public void execute(FragmentActivity mActivity, View mRootView, JSONObject mParames, CallBackFunction mCallBackFunction) {
        try {
            AppLog.i("JS_LOG_TAG", "CommandGetOrientation:param--" + mParames.toString());
            // With a null activity no callback is sent.
            if (mActivity != null) {
                JSONObject mJsonObject = AppJsonUtils.getSuccessObject();
                if (isLandscapeByWindowManager(mActivity)) {
                    mJsonObject.put("orientation", 1);
                } else {
                    mJsonObject.put("orientation", 0);
                }

                mCallBackFunction.onCallBack(mJsonObject.toString());
                AppLog.i("JS_LOG_TAG", "CommandGetOrientation:callBack--" + mJsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rotation is measured from the display's natural orientation, so ROTATION_180 counts as
     * portrait. A device whose natural orientation is landscape reports 0 at ROTATION_0.
     */
    public static boolean isLandscapeByWindowManager(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    @Override
    public String name() {
        return "getOrientation";
    }
}
