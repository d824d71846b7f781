/*
 * Handles the openLink bridge call. A payload with isImLocal true goes to openImLocal, which
 * starts a bundled React page. Other calls need a non-empty url. ftp links go to Utils.openFtp,
 * and relative paths are resolved against the current page's host or NewAPIConst.HOST. App links
 * are dispatched through AppLinkUtils.gotoModule, and anything else opens per openType: in the
 * same webview, in a new web page, or in the system browser. For the non-IM path, the callback is
 * kept in mFunction and in map, and success is reported once the open call returns.
 */
package com.zalmevel.app.businesskit.command.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.businesskit.util.OfflineAppHelper;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.jsapi.base.ImJsapiInteractionManager;
import com.zalmevel.app.util.jsapi.bean.RouterParamData;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.open.AppOpenUtil;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.R;
import com.zalmevel.app.web.utils.AppLinkUtils;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 打开新的链接
 */

public class JsapiOpenlink implements WebProCommand{
    /**
     * Keyed by the resolved URL; each non-app-link open adds or replaces the entry for that URL.
     */
    private Map<String,CallBackFunction> map = new HashMap<>();
    /**
     * Holds the callback of the latest call that is not IM-local.
     */
    CallBackFunction mFunction;

    @Override
    public void execute(FragmentActivity mActivity, View contentView, JSONObject getFromWebJson, CallBackFunction dataCallBack) {

        // Checked first, so IM-local payloads skip the service task, the URL handling and the
        // stored callbacks.
        boolean isOpenImLocal = isOpenImLocal(getFromWebJson);
        if (isOpenImLocal) {
            openImLocal(mActivity, getFromWebJson, dataCallBack);
            return;
        }

        mFunction = dataCallBack;

        // The service is optional; when the loader returns null the task step is skipped.
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (service != null) {
            service.dealTask(5);
        }

        CustomWebView webview = null;

        // A null contentView throws here and is caught, which leaves webview null. That forces
        // openType to "2" and turns off relative-URL resolution.
        try {
            webview = contentView.findViewById(R.id.webview);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // optString gives "" for a missing key, so a missing url shows the toast and sends no
        // callback.
        final String url = getFromWebJson.optString("url");
        if(TextUtils.isEmpty(url)){
            AppToast.toastShort(LanguageUtil.getTextFromId("100530", "打开的url为空"));
            return;
        }

        final String title = getFromWebJson.optString("title");

        // Any value other than "1", "2" or "3", including an empty one, falls through to the same
        // new-page path as "2".
        String openType = webview == null ? "2" : getFromWebJson.optString("openType");//如果当前为原生页面，则默认openType=2

        if (url.startsWith("ftp://")) {
            Utils.openFtp(mActivity, url);
            return;
        }
        String finalUrl = url;
        // Anything not starting with "http" and not a known link scheme is treated as relative.
        // When the host ends with "/" and the url starts with "/", one slash is dropped, so
        // "host/" plus "/p" becomes "host/p". Without a webview the url is left as given.
        if (!finalUrl.startsWith("http") && !AppLinkUtils.getDefault().isLinkScheme(finalUrl)) {
            if (webview != null) {
                String currentUrl = webview.getUrl();
                currentUrl = TextUtils.isEmpty(currentUrl) ?
                        NewAPIConst.HOST : currentUrl;
                String host = Utils.getRealHost(currentUrl);
                if (host.endsWith("/") && finalUrl.startsWith("/")) {
                    host = host.substring(0, host.length() - 1);
                }
                finalUrl = host + finalUrl;

            }
        }

        // An app-link URL returns without calling dataCallBack. If the scheme test throws, the URL
        // falls through to normal opening.
        try{
            //是否为AppLink的跳转
            if(AppLinkUtils.getDefault().isApplinkScheme(finalUrl)) {
                AppLinkUtils.getDefault().gotoModule(finalUrl,mActivity);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type "1" can use webview directly because a null webview always forces openType to "2".
        if(openType.equals("1")){
            //openType    1 在当前web进程里面进行跳转
            webview.loadUrl(finalUrl);
        }else if(openType.equals("2")){
            //            openType    2 新建一个web进程跳转
            Bundle args = new Bundle();
            args.putBoolean("isFromWebView", true);
            args.putString("url", finalUrl);
            args.putString("title", title);
            OfflineAppHelper.openWebView(mActivity, args);
        }else if(openType.equals("3")){
//            openType    3跳转到外部链接  跳转外部应用
            AppOpenUtil.launchSystemBrowser(finalUrl);
        }else {
            Bundle args = new Bundle();
            args.putBoolean("isFromWebView", true);
            args.putString("url", finalUrl);
            args.putString("title", title);
            OfflineAppHelper.openWebView(mActivity, args);
        }

        map.put(finalUrl,dataCallBack);
        AppLog.i("JsapiOpenlink", "broadcastReceiver");
        // Success means the open call was made, not that the page finished loading.
        dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
    }

    /**
     * A null payload or a missing isImLocal key counts as false.
     */
    private boolean isOpenImLocal(JSONObject jsonObject) {
        if (jsonObject != null) {
            return jsonObject.optBoolean("isImLocal", false);
        }
        return false;
    }

    //router pageType data
    private void openImLocal(FragmentActivity mActivity, JSONObject jsonObject, CallBackFunction dataCallBack) {
        // Missing arguments or an empty router return without calling dataCallBack.
        if (mActivity == null || jsonObject == null || dataCallBack == null) {
            return;
        }

        String router = jsonObject.optString("router");
        String pageType = jsonObject.optString("pageType");
        String data = jsonObject.optString("data");

        if (TextUtils.isEmpty(router)) {
            return;
        }

        String url = "file:///android_asset/react/index.html#" + router;
        RouterParamData paramData = new RouterParamData();
        paramData.router = router;
        paramData.pageType = pageType;
        paramData.data = data;
        // The parameters are stored in ImJsapiInteractionManager, keyed by router, before the page
        // is started.
        ImJsapiInteractionManager.getInstance().setParamMap(router, paramData);
        AppLandModeManager.getInstance().startImLocalH5(mActivity, url, null, null);
        dataCallBack.onCallBack(AppJsonUtils.getSuccessObject().toString());
    }

    private boolean localHtmlExist(String url) {
        try {
            StringBuilder urlBuffer = new StringBuilder(url);
            String currUrl = urlBuffer.toString();
            if (currUrl.startsWith("file://")) {
                currUrl = currUrl.replace("file://", "");
            }
            int index = currUrl.indexOf("html");
            if (index == -1) {
                return false;
            }
            int end = index + "html".length();
            String fileName = currUrl.substring(0, end);
            File file = new File(fileName);
            return file.exists();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public String name() {
        return "openLink";
    }
}
