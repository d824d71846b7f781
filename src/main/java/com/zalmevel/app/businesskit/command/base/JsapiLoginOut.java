/*
 * Handles the page's logout bridge call. Unless the payload sets forcelogout to "1", it first
 * requires the current page's host to appear in NewAPIConst.HOST, and answers errCode -2
 * otherwise. It then asks OfflineAppManager to open the login base app. It answers -1 if the
 * activity is destroyed or a team or account switch is under way. Otherwise it may toast a tip,
 * limited by shared Constants flags, and replies with success. Only after that reply does it call
 * LoginOutUtil.quitLogin, and it skips that call when an H5LoginActivity is current or an account
 * switch has started.
 */
package com.zalmevel.app.businesskit.command.base;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesskit.util.SwitchTeamHelper;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;
import com.zalmevel.app.web.offlineApp.OfflineAppType;
import com.zalmevel.app.web.offlineApp.OpenCallback;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.json.JSONObject;

public class JsapiLoginOut implements WebProCommand {
    @Override
    public void execute(FragmentActivity mActivity, View contentView, JSONObject getFromWebJson, CallBackFunction dataCallBack) {
        try {
            AppLog.i("openLoginApp","JsapiLoginOut");
            // The webview lookup here only feeds the log, so a null contentView just skips it.
            if(contentView != null){
                CustomWebView webview = contentView.findViewById(com.zalmevel.app.web.R.id.webview);
                if (webview != null && !TextUtils.isEmpty(webview.getUrl())) {
                    Utils.writeEteamsidLog("current Url:", webview.getUrl());
                }
            }
            Utils.writeEteamsidLog("logout js api", LoginClient.getLoginKey());
            boolean isForceLogout = false;
            // The host check is skipped only when forcelogout is the string "1"; a missing key or
            // any other value keeps it.
            if(getFromWebJson != null && getFromWebJson.has("forcelogout") && "1".equals(getFromWebJson.getString("forcelogout"))){
                isForceLogout = true;
            }
            //非强制退出时，校验当前页面的host与登录host是否一致
            if(!isForceLogout){
                CustomWebView webview = contentView == null ? null : contentView.findViewById(com.zalmevel.app.web.R.id.webview);
                String url = webview == null ? null : webview.getUrl();
                Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
                String host = uri == null ? null : uri.getHost();
                if (host != null && uri.getPort() > 0) {
                    host += ":" + uri.getPort();
                }

                // contains is a substring test against the configured HOST string. A missing
                // webview or URL gives a null host, which fails the check. When the activity is
                // already destroyed this branch is passed over, and the destroyed-activity check
                // below answers instead.
                if ((host == null || !NewAPIConst.HOST.contains(host)) && !Utils.isActivityDestory(mActivity)) {
                    JSONObject error = new JSONObject();
                    error.put("errCode", -2);
                    error.put("errMsg", "The current webpage url and login url are inconsistent");
                    dataCallBack.onCallBack(error.toString());
                    return;
                }
            }
            // Failures while opening the login app are printed and swallowed, so they never stop
            // the logout reply. The success callback only logs the cookie length for the returned
            // path, and onFail does nothing.
            try {
                if(getFromWebJson != null) {
                    Utils.writeRequestExceptionLog("JsapiLoginOut:" + getFromWebJson.toString());
                    OfflineAppManager.getInstance().openBaseApp(OfflineAppType.login, new OpenCallback() {
                        @Override
                        public void onSuccess(String path) {
                            if (!TextUtils.isEmpty(path)) {
                                String cookiesString = CookieManager.getInstance().getCookie(path);
                                if (!TextUtils.isEmpty(cookiesString)) {
                                    Utils.writeRequestExceptionLog("cookiesString length:" + cookiesString.length());
                                }
                            }
                        }

                        @Override
                        public void onFail(String failMsg) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppLog.i("TTTTTTTTT","-----JsapiLoginOut----");
            JSONObject error = new JSONObject();
            // This check comes before the switching test, so a destroyed page is reported first.
            if (Utils.isActivityDestory(mActivity)) {//Activity销毁的时候返回失败
                error.put("errCode", -1);
                error.put("errMsg", LanguageUtil.getTextFromId("207671", "页面已销毁"));
                dataCallBack.onCallBack(error.toString());
                return;
            }

            if (SwitchTeamHelper.getInstance().isSwitchingTeam() || Constants.isSwitchAccount) {//退出登录的时候，正在切换星球，或者正在切换账号，那么就不执行退出登录的操作
                error.put("errCode", -1);
                error.put("errMsg", LanguageUtil.getTextFromId("207672", "注销失败,正在切换主题中"));
                dataCallBack.onCallBack(error.toString());
                return;
            }
            error.put("errCode", 0);
            error.put("errMsg", "");

            //退出登录的时候，提示信息
            if(getFromWebJson != null){
                String tips = getFromWebJson.optString("tips");
                // isLogoutHasRemind is set to true before the tip is examined. An empty tip
                // therefore still uses up the single reminder until the flag is reset elsewhere.
                if(!Constants.isLogoutByException && !Constants.isLogoutHasRemind){ //正常退出登录合异常退出登录只有一个会提示
                    Constants.isLogoutHasRemind = true;
                    if (!TextUtils.isEmpty(tips)) {
                        long currTime = System.currentTimeMillis();
                        // mTempTime limits toasts across calls: a tip within 30000 ms of the last
                        // shown one is dropped. For example, a tip shown at t=0 blocks one at
                        // t=20000, and one at t=31000 is shown.
                        if (currTime - Constants.mTempTime > 30000) {
                            AppLog.i("openLoginApp", "tips:" + tips);
                            AppToast.toastShort(tips);
                            Constants.mTempTime = currTime;
                        }
                    }

                    if (TextUtils.isEmpty(tips)) {
                        String tip = getFromWebJson.optString("tip");//没有tips时兼容tip字段
                        if (!TextUtils.isEmpty(tip)) {
                            long currTime = System.currentTimeMillis();
                            if (currTime - Constants.mTempTime > 30000) {
                                AppLog.i("openLoginApp", "tip:" + tip);
                                AppToast.toastShort(tip);
                                Constants.mTempTime = currTime;
                            }
                        }
                    }
                }
            }

            // The page gets its success reply before the logout runs, so the callback is delivered
            // while the page still exists.
            JSONObject returnObject = AppJsonUtils.getSuccessObject();
            dataCallBack.onCallBack(returnObject.toString());

            // The page has already been told success even when the logout is skipped here.
            if (AppActivityManager.getInstance().getCurrentActivity() instanceof H5LoginActivity) {  //处于登录页面不注销
                AppLog.i("openLoginApp", "11111");
                return;
            }
            // quitLogin acts on whatever activity is on top, not necessarily mActivity.
            if (!Constants.isSwitchAccount) {
                AppLog.i("openLoginApp","quitLogin");
                LoginOutUtil.quitLogin(ActivityUtils.getTopActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String name() {
        return "logout";
    }
}
