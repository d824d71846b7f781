/*
 * Handles the bridge's "scanQRCode" command. It loads a scanning service and either starts a plain
 * scan or starts a scan whose decoded text is sent back to the page asynchronously. After a scan
 * is started, it runs a shared click callback. The success JSON object is created up front and
 * filled later by the scan result callback.
 */
package com.zalmevel.app.web.command.system;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IOpenScanningService;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.callback.OnClickCallBack;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

public class CommandScanQRCode implements WebProCommand {
    @Override
    public void execute(final FragmentActivity mActivity, View mRootView, JSONObject mParames, final CallBackFunction mCallBackFunction) {
        try {
            AppLog.i("JS_LOG_TAG", "CommandScanQRCode:param--" + mParames.toString());
            // optInt gives 0 when "needResult" is missing, so the next check tells an explicit 0
            // apart from an absent key.
            int isNeedCallBack = mParames.optInt("needResult");
            // An absent key becomes 1. An explicit value other than 0 or 1, such as 2, starts no
            // scan, yet the click callback below still runs.
            if (isNeedCallBack != 1 && !mParames.has("needResult")) { //未传needResult时默认回调
                isNeedCallBack = 1;
            }

            IOpenScanningService openScanningService = EmobileServiceLoader.load(IOpenScanningService.class);
            if (openScanningService != null) {
                final JSONObject mJsonObjectOut = AppJsonUtils.getSuccessObject();
                if (isNeedCallBack == 0) {
                    // A plain scan never calls back to the page.
                    openScanningService.startScanning(mActivity, false);
                } else if (isNeedCallBack == 1) {
                    openScanningService.startScanningForResult(mActivity, new CommonCallback<String,Throwable>() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                // When scanUnescape is on, each "%" is escaped, so "a%b" is
                                // returned as "a%25b".
                                if (Constants.scanUnescape && !TextUtils.isEmpty(data) && data.contains("%")) {
                                    data = data.replace("%", "%25");
                                }
                                mJsonObjectOut.put("resultStr",data);
                                mCallBackFunction.onCallBack(mJsonObjectOut.toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                            // String.valueOf turns a null message into the text "null" instead of
                            // failing.
                            mCallBackFunction.onCallBack(AppJsonUtils.getErrorObject(String.valueOf(e.getMessage())).toString());
                        }
                    });
                }

                // This runs right after the scan starts and before any result arrives.
                new OnClickCallBack().callBack(mActivity);

                // This log is written before the asynchronous result is added, so it normally
                // shows only the initial success fields.
                AppLog.i("JS_LOG_TAG", "CommandShare:callBack--" + mJsonObjectOut.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String name() {
        return "scanQRCode";
    }
}
