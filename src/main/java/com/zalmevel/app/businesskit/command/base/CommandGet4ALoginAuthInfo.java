/*
 * Passes a web page's get4ALoginAuthInfo request to an external authentication app and returns the
 * app's answer to the page. execute builds an explicit intent for the com.jit.oauth action and
 * picks the first of two packages that can handle it. It then launches the intent through
 * AvoidOnResult, so the reply arrives in a callback here rather than in the activity's own
 * onActivityResult. The callback turns the returned result extra into a success object carrying
 * the code, or into an error object. A failure while building or launching the intent is reported
 * to the page through the outer catch.
 */
package com.zalmevel.app.businesskit.command.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * Description: 获取4A登录认证信息，调起认证app，成功时将返回的code回传给页面
 */
public class CommandGet4ALoginAuthInfo implements WebProCommand {

    @Override
    public String name() {
        return "get4ALoginAuthInfo";
    }

    @Override
    public void execute(FragmentActivity context, View rootView, JSONObject param, final CallBackFunction callBackFunction) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.jit.oauth");
            // The release auth app when it is installed, else its test build.
            if(context.getPackageManager().resolveActivity(new Intent(intent).setPackage("cn.com.jit.jianbao"), 0) != null) {
                intent.setPackage("cn.com.jit.jianbao");// 认证app包名
            }else{
                //测试
                intent.setPackage("cn.com.jit.jianbao.t");// 认证app包名
            }
            intent.putExtra("appID", "YOUR_APP_ID");
            intent.putExtra("url", "http://10.125.40.88:10600/papi/iaauthclient/bs/custom/getUserInfo");
            intent.putExtra("isLoading", false);
            // The auth app's reply is delivered to the anonymous callback below, which is bound to
            // this one launch.
            AvoidOnResult avoidOnResult = new AvoidOnResult(context);
            avoidOnResult.startForResult(intent, new AvoidOnResult.Callback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    try {
                        // A cancelled or crashed auth app arrives here with another code or null
                        // data and is reported as an error.
                        if (data == null || resultCode != Activity.RESULT_OK) {
                            //得不到用户认证信息返回错误信息
                            callBackFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                            return;
                        }
                        // The reply is a JSON string in the result extra; for example
                        // {"state":"0","code":"abc"} yields a success object with code set to abc.
                        String result = data.getStringExtra("result");
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            String state = jsonObject.optString("state");
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // Both conditions are required: state 0 with an empty code counts as
                            // failure, and any other state fails even if a code is present.
                            if ("0".equals(state) && !TextUtils.isEmpty(code)) {
                                JSONObject object = AppJsonUtils.getSuccessObject();
                                object.put("code", code);
                                callBackFunction.onCallBack(object.toString());

                            } else {
                                // The user sees the app's msg when it has one, otherwise a generic
                                // failure text; the page itself gets only the plain error object.
                                if (!TextUtils.isEmpty(msg)) {
                                    AppToast.toastShort(msg);
                                } else {
                                    AppToast.toastShort("认证失败");
                                }
                                //返回失败
                                callBackFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                            }
                        } else {
                            // A missing or empty result extra also counts as failure.
                            callBackFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                        }
                    } catch (Exception jsonException) {
                        // If the result is not valid JSON or the put fails, the exception is only
                        // logged and the page receives no callback.
                        jsonException.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The error reply carries the exception message under msg, so the page can see why
            // building or launching the intent failed.
            try {
                JSONObject object = AppJsonUtils.getErrorObject();
                object.put("msg", e.getMessage());
                callBackFunction.onCallBack(object.toString());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

}
