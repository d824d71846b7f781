/*
 * Resets a web page's navigation bar when the page sends resetNavigation; hideNavegation chooses
 * between hiding the bar and showing it. Inside a WebViewActivity the fragment's TopBar is changed
 * directly and the optional title is applied. In any other host the request goes through
 * IGetBusinessKitService instead. That branch also caches the requested state per page, keyed by
 * the page's link URL with its query removed. Both branches reply only with the same success
 * object.
 */
package com.zalmevel.app.web.command.title;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.R;
import com.zalmevel.app.web.WebViewActivity;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.json.JSONObject;

public class CommandResetNavigation implements WebProCommand {

    /**
     * Reloaded at the start of every execute; only the non-WebViewActivity branch reads it.
     */
    private IGetBusinessKitService mBusinessKitService;

    @Override
    public void execute(FragmentActivity activity, View view, JSONObject param, CallBackFunction dataCallBack) {
        try {
            mBusinessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
            AppLog.i("JS_LOG_TAG", "CommandResetNavigation:param--" + param.toString());
            // No failure object is ever built, so any reply this command sends reports success.
            JSONObject callbackJson = AppJsonUtils.getSuccessObject();

            // The host type picks the route: a WebViewActivity exposes its fragment's top bar,
            // while other hosts are reached through the business kit service and the cache.
            if (activity != null && activity instanceof WebViewActivity) {
                WebViewActivity webViewActivity = (WebViewActivity) activity;
                if (webViewActivity != null && webViewActivity.getFragment() != null) {
                    TopBar topBar = webViewActivity.getFragment().getTopBar();
                    if (topBar != null) {

                        // An absent key leaves this false, so the bar is reset to its default
                        // rather than hidden; only an explicit true hides it.
                        boolean hideNavegation = false;
                        if (param.has("hideNavegation")) {
                            hideNavegation = param.optBoolean("hideNavegation");
                        }

                        if (hideNavegation) {
                            if (webViewActivity.getFragment() != null) {
                                webViewActivity.getFragment().hideTopBar();
                            }
                        } else {
                            if (webViewActivity.getFragment() != null) {
                                webViewActivity.getFragment().initDefaultTopBar();
                            }
                        }

                        // The title is applied only on this route; the other branch ignores it.
                        String title = param.optString("title");
                        if (!TextUtils.isEmpty(title)) {
                            topBar.setTitle(title);
                        }

                        // A reply is sent on this path and in the non-WebViewActivity branch; when
                        // the top bar is null, dataCallBack is never called.
                        dataCallBack.onCallBack(callbackJson.toString());
                        AppLog.i("JS_LOG_TAG", "CommandResetNavigation:callBack--" + callbackJson.toString());
                    }
                }
            } else {
                boolean hideNavegation = false;
                //hideNavegation：是否隐藏导航栏
                if (param.has("hideNavegation")) {
                    hideNavegation = param.optBoolean("hideNavegation");
                }

                if (hideNavegation) {
                    //隐藏
                    CustomWebView mWebView = view.findViewById(R.id.webview);
                    if (mBusinessKitService != null && mWebView != null) {
                        String originUrl = mWebView.getTempOriginUrl();
                        if (!TextUtils.isEmpty(originUrl)) {
                            // The query is cut at the first '?', so "a/b?x=1" stores its flag
                            // under the prefix plus "a/b". Pages that differ only in their query
                            // share one flag.
                            String linkUrl = NewAPIConst.getLinkUrl(originUrl);
                            if (linkUrl.contains("?")) {
                                String signUrl = linkUrl.split("\\?")[0];
                                // True is stored for hide and false for show, so each key holds
                                // the last requested state for that page.
                                AppCacheUtils.putBoolean("KEY_MAIN_RESET_NAVIGATION_URL" + signUrl, true);
                            } else {
                                AppCacheUtils.putBoolean("KEY_MAIN_RESET_NAVIGATION_URL" + linkUrl, true);
                            }

                            // The cache key comes from getTempOriginUrl, but the service call is
                            // given getOriginalUrl.
                            mBusinessKitService.hideTopBarForRestJsapi(activity, mWebView.getOriginalUrl());
                        }
                    }
                } else {
                    //显示
                    CustomWebView mWebView = view.findViewById(R.id.webview);
                    if (mBusinessKitService != null && mWebView != null) {
                        String originUrl = mWebView.getTempOriginUrl();
                        if (!TextUtils.isEmpty(originUrl)) {
                            String linkUrl = NewAPIConst.getLinkUrl(originUrl);
                            if (linkUrl.contains("?")) {
                                String signUrl = linkUrl.split("\\?")[0];
                                AppCacheUtils.putBoolean("KEY_MAIN_RESET_NAVIGATION_URL" + signUrl, false);
                            } else {
                                AppCacheUtils.putBoolean("KEY_MAIN_RESET_NAVIGATION_URL" + linkUrl, false);
                            }

                            mBusinessKitService.showTopBarForRestJsapi(activity, mWebView.getOriginalUrl());

                        }
                    }

                }
                // This reply goes out even when the web view, the service or the origin URL is
                // missing and nothing was changed.
                dataCallBack.onCallBack(callbackJson.toString());
            }


        } catch (Exception e) {
            // Any exception is swallowed and the page gets no reply.
            e.printStackTrace();
        }
    }

    @Override
    public String name() {
        return "resetNavigation";
    }
}
