/*
 * Handles the VPN login bridge call. It reads vpnUrl, vpnUser and vpnPassword, and fails at once
 * when the URL is empty, or when no VPN API is available and no proxy is running. It then checks a
 * per-URL success flag in SharedPreferences. A stored flag answers success immediately with an
 * already-logged-in marker. Without the flag, the VPN API's loginVPN runs and its VPNLoginResult
 * callbacks produce the reply. Failure and cancel both use errCode 50040 and differ only in
 * errMsg.
 */
package com.zalmevel.app.businesskit.command.base;

import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesslib.api.VPNFactory;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.encrpty.AppEncrptyUtils;
import com.zalmevel.app.util.sangforvpn.VPNApi;
import com.zalmevel.app.util.sangforvpn.VPNLoginResult;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 深信服Vpn登录
 */

public class JsapiSangforLogin implements WebProCommand {

    /**
     * Holds the activity of the latest call.
     */
    private FragmentActivity activity;

    @Override
    public void execute(FragmentActivity activity, View contentView, JSONObject getFromWebJson, CallBackFunction dataCallBack) throws Exception {

        this.activity = activity;

        String vpnUrl = Utils.getDataFromJson(getFromWebJson, "vpnUrl");
        String vpnUser = Utils.getDataFromJson(getFromWebJson, "vpnUser");
        String vpnPassword = Utils.getDataFromJson(getFromWebJson, "vpnPassword");

        VPNApi sangforVPNApi = VPNFactory.getSangforVPNApi();

        // With no VPN API, the call still goes on when a proxy is running, so a stored flag can
        // still report success. If the flag is absent, the branch below fails.
        if(sangforVPNApi == null && !Constants.isCurrentStartProxy){
            callBackFail(dataCallBack);
            return;
        }

        if(StringUtil.isEmpty(vpnUrl)){
            callBackFail(dataCallBack);
            return;
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences("renhnet", 0);
        String deloy = sharedPreferences.getString("renhnet12", "");
        if(StringUtil.isNotEmpty(deloy)){
            try {
                AppEncrptyUtils.getDecrypty(deloy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean sangforSuccess = sharedPreferences.getBoolean("renhnet1_success"+vpnUrl.replace("https://","").replace("http://","").replace(".","").replace(":",""), false);
        if(sangforSuccess){
            try {
                JSONObject returnJson = new JSONObject();
                returnJson.put("errCode", 0);
                returnJson.put("sangforHasLogined", "1");
                returnJson.put("errMsg", "connectSangforVpn:ok");
                returnJson.put("clientType", "Android");
                dataCallBack.onCallBack(returnJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(sangforVPNApi == null){
            callBackFail(dataCallBack);
        }else{
            //设置登录之后进行回调
            sangforVPNApi.loginVPN(activity, new VPNLoginResult() {
                @Override
                public void afterVPNLoginSuccess(String message) {
                    try {
                        // The shared OkHttp client reference is nulled and the instance cleared
                        // before success is reported. A failure there is printed and does not
                        // block the reply.
                        EmOkHttp.getInstance().mOkHttpClient = null;
                        EmOkHttp.clearInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject returnJson = new JSONObject();
                        returnJson.put("errCode", 0);
                        returnJson.put("errMsg", "connectSangforVpn:ok");
                        returnJson.put("clientType", "Android");
                        returnJson.put("sangforresult", message);
                        dataCallBack.onCallBack(returnJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterVPNLoginFailed(String message) {
                    callBackFail(dataCallBack);
                }

                @Override
                public void afterVPNLoginCancel() {
                    try {
                        JSONObject returnJson = new JSONObject();
                        returnJson.put("errCode", 50040);
                        returnJson.put("errMsg", "connectSangforVpn:cancel");
                        returnJson.put("clientType", "Android");
                        dataCallBack.onCallBack(returnJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterVPNLogoutSuccess() {

                }
            }, vpnUrl, vpnUser, vpnPassword);
        }
    }

    /**
     * Common failure reply. A JSON error is printed, and then nothing is sent.
     */
    private void callBackFail(CallBackFunction dataCallBack) {
        try {
            JSONObject returnJson = new JSONObject();
            returnJson.put("errCode", 50040);
            returnJson.put("errMsg", "connectSangforVpn:fail");
            returnJson.put("clientType", "Android");
            dataCallBack.onCallBack(returnJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String name() {
        return "loginSangforVpn";
    }
}
