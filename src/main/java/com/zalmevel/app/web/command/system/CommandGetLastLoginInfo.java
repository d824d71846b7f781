/*
 * Answers the bridge's "getLastLoginInfo" request with data to prefill a login page: username,
 * password, language id, an autoLogin flag, and optionally key or token login data taken from a
 * pending scheme string. Credentials are looked up only when a loaded business-kit service reports
 * that the activity is the H5 login page. Candidates come from a saved preference pair, the
 * service's recent-account map and a multi-domain account store, in an order set by whether the
 * stored server matches the current one. In two branches the preference pair is cleared after it
 * is read, so a later call no longer sees it.
 */
package com.zalmevel.app.web.command.system;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.UtilContext;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.encrpty.AppEncrptyUtils;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.util.Map;

import org.json.JSONObject;

public class CommandGetLastLoginInfo implements WebProCommand {
    @Override
    public void execute(FragmentActivity mActivity, View mRootView, JSONObject mParames, CallBackFunction mCallBackFunction) throws Exception {
        try {
            String name = "";
            String pwd = "";
            int autoLogin = 0; //默认不显示自动登录  0:不显示自动登录 1:显示自动登录
            IGetBusinessKitService businessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
            // If the service is missing or this is not the H5 login page, name and password stay
            // empty and autoLogin stays 0, but the reply is still built below.
            if (businessKitService != null && businessKitService.isH5LoginActivity(mActivity)) {
                // This early return sends a bare success object, so there are no username fields
                // and no scheme-based key or token data.
                if(businessKitService.isFromAccountManage(mActivity)){
                    JSONObject jsonObject = AppJsonUtils.getSuccessObject();
                    mCallBackFunction.onCallBack(jsonObject.toString());
                    return;
                }
                Map<String, String> accountMap = businessKitService.getRenctAccount(mActivity);
                //fjdsaikgj:用户名 hgjaognm:密码 ngidasgh:服务器地址
                autoLogin = 1;
                // A null map means there is no older stored account, and the else branch further
                // down handles that case.
                if (accountMap != null) {
                    String server = accountMap.get("ngidasgh");
                    // The default server is HOST unless a multi-domain value is set, and the
                    // stored server must equal it exactly for the map's account to be used.
                    String defaultServer = NewAPIConst.HOST;
                    if (!TextUtils.isEmpty(Utils.getMultiDomain())) {
                        defaultServer = Utils.getMultiDomain();
                    }
                    if (server != null && server.equals(defaultServer)) {
                        // The preference pair takes priority, and the map's account is used only
                        // when either the name or the password from the pair is empty.
                        name = SharedPreferencesUtil.getString(mActivity, "userNameSangforSuccess");
                        pwd = SharedPreferencesUtil.getString(mActivity, "passwordSangforSuccess");
                        if(!StringUtil.isNotEmpty(name) || !StringUtil.isNotEmpty(pwd)){
                            name = accountMap.get("fjdsaikgj");
                            pwd = accountMap.get("hgjaognm");

                            //密文解密
                            try {
                                if (StringUtil.isNotEmpty(pwd)) {
                                    // If decryption throws, the assignment never happens, so pwd
                                    // keeps the stored ciphertext.
                                    pwd = AppEncrptyUtils.getDecrypty(pwd);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // autoLogin is recomputed here and ends as 1 only with a non-empty
                            // decrypted password and the keep-login option set.
                            if (StringUtil.isNotEmpty(pwd) && businessKitService.isH5LoginAutoLogin(mActivity)) {//勾选过保持登录
                                autoLogin = 1;
                            } else {
                                autoLogin = 0;
                            }
                        }
                    } else {
                        // On a server mismatch the map is ignored, and the pair is read once and
                        // then blanked, which makes it single-use.
                        name = SharedPreferencesUtil.getString(mActivity, "userNameSangforSuccess");
                        pwd = SharedPreferencesUtil.getString(mActivity, "passwordSangforSuccess");
                        if(!StringUtil.isNotEmpty(name) || !StringUtil.isNotEmpty(pwd)){
                            autoLogin = 0;
                        }
                        SharedPreferencesUtil.putString(mActivity, "userNameSangforSuccess", "");
                        SharedPreferencesUtil.putString(mActivity, "passwordSangforSuccess", "");
                    }

                    // This fallback runs only when both name and password are still empty, and it
                    // takes the account only if both its parts are present.
                    if (StringUtil.isEmpty(name) && StringUtil.isEmpty(pwd)) {
                        //多域名用户中心存储的账号
                        String account = SharedPreferencesUtil.getAccount(mActivity);
                        String psd = SharedPreferencesUtil.getPsd(mActivity);
                        AppLog.i("CommandGetLastLoginInfo", "etUserName:" + account);
                        // Only a mask is logged for the password, never its value.
                        AppLog.i("CommandGetLastLoginInfo", "etPassWord:" + (TextUtils.isEmpty(psd) ? "" : "***"));
                        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(psd)) {
                            name = account;
                            pwd = psd;
                        }
                    }
                }else{//没有老版本账号
                    // This mirrors the mismatch branch: the pair is read, autoLogin drops to 0 if
                    // either part is empty, and the pair is then cleared.
                    name = SharedPreferencesUtil.getString(mActivity, "userNameSangforSuccess");
                    pwd = SharedPreferencesUtil.getString(mActivity, "passwordSangforSuccess");
                    if(!StringUtil.isNotEmpty(name) || !StringUtil.isNotEmpty(pwd)){
                        autoLogin = 0;
                    }
                    SharedPreferencesUtil.putString(mActivity, "userNameSangforSuccess", "");
                    SharedPreferencesUtil.putString(mActivity, "passwordSangforSuccess", "");
                }
            }
            JSONObject mJsonObjectOut = AppJsonUtils.getSuccessObject();
            //如果打开了三方云盾
            if (AppCacheUtils.get(CacheType.DEFAULT, "KEY_HAS_OPEN_THIRD_CHECK" + NewAPIConst.HOST + name, false)) {
                pwd="";
            }
            mJsonObjectOut.put("username", name);
            mJsonObjectOut.put("password", pwd);
            // The language id is read through the application context rather than the activity.
            mJsonObjectOut.put("langid", SharedPreferencesUtil.getString(UtilContext.getApp(),"languageID"));
            mJsonObjectOut.put("autoLogin", autoLogin);
            AppLog.i("schemeTest","mTempSchemeData:"+!TextUtils.isEmpty(Constants.mTempSchemeData));
            // Scheme data can override the credential fields with key-based or token-based login
            // data.
            if (!TextUtils.isEmpty(Constants.mTempSchemeData)) {
                Map<String, String> map = Utils.getSchemeData(Constants.mTempSchemeData);
                String account = map.get("account");
                String app_key = map.get("app_key");
                String app_security = map.get("app_security");
                String server = map.get("server");
                // All four key fields are required; when they are present, username and password
                // are sent empty.
                if(!TextUtils.isEmpty(server) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(app_key) && !TextUtils.isEmpty(app_security)) {
                    JSONObject mschemeObject = new JSONObject();
                    mschemeObject.put("account", account);
                    mschemeObject.put("app_key", app_key);
                    mschemeObject.put("app_security", app_security);
                    mschemeObject.put("server", server);
                    mJsonObjectOut.put("keyInfo", mschemeObject);
                    mJsonObjectOut.put("loginType","key");
                    mJsonObjectOut.put("username","");
                    mJsonObjectOut.put("password","");
                }

                String loginid = map.get("loginid");
                String timestamp = map.get("timestamp");
                String loginTokenFromThird = map.get("loginTokenFromThird");
                // This reads the same "server" entry that the key block used.
                String server_token = map.get("server");
                // If both the key block and the token block qualify, loginType ends as "token"
                // because it is written last, while keyInfo stays in the reply.
                if(!TextUtils.isEmpty(server_token) && !TextUtils.isEmpty(loginid) && !TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(loginTokenFromThird)){
                    JSONObject mschemeObject = new JSONObject();
                    mschemeObject.put("loginid", loginid);
                    mschemeObject.put("timestamp", timestamp);
                    mschemeObject.put("server",server_token);
                    mschemeObject.put("loginTokenFromThird",loginTokenFromThird);
                    mJsonObjectOut.put("loginType","token");
                    mJsonObjectOut.put("username","");
                    mJsonObjectOut.put("password","");
                    mJsonObjectOut.put("tokenInfo",mschemeObject);
                }
            }
            AppLog.i("schemeTest","CommandGetLastLoginInfo:"+mJsonObjectOut.optString("loginType"));
            mCallBackFunction.onCallBack(mJsonObjectOut.toString());
        } catch (Exception e) {
            // Any exception is swallowed after printing, and the page then receives no callback at
            // all.
            e.printStackTrace();
        }
    }


    @Override
    public String name() {
        return "getLastLoginInfo";
    }
}
