/*
 * Applies one fixed set of WebView settings through a lazily created singleton. setWebSetting
 * stores the context and settings in instance fields and configures JavaScript, zoom, storage,
 * cache and file access. It then sets the user agent from getUA and attaches a BottomView when the
 * context is an Activity. getUA returns the agent and also writes it into the static
 * Config.userAgent and into the app cache under ua.
 */
package com.zalmevel.app.web.webviewprocess.setting;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.autoservice.IQysSignService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.utils.WebviewUtil;
import com.zalmevel.app.web.webviewprocess.view.BottomView;

/**
 * 打开页面默认配置
 */

public class WebViewDefaultSettings {

    /**
     * Overwritten by every setWebSetting call, so these fields hold the values of the last
     * configured WebView.
     */
    private Context context;
    private WebSettings mWebSettings;
    private IQysSignService mIQysSignService = EmobileServiceLoader.load(IQysSignService.class);

    /**
     * 单例方式
     */
    private static volatile WebViewDefaultSettings mSingleton = null;


    private WebViewDefaultSettings() {
    }



    /**
     * 单例方式
     *
     * @return
     */
    public static WebViewDefaultSettings getSingleton() {
        // Double-checked locking; the volatile field keeps another thread from seeing a half-built
        // instance.
        if (mSingleton == null) {
            synchronized (WebViewDefaultSettings.class) {
                if (mSingleton == null) {
                    mSingleton = new WebViewDefaultSettings();
                }
            }
        }
        return mSingleton;
    }


    /**
     * 设置默认配置
     *
     * @param m_webView 默认配置的webview
     * @param mContext  上下文
     */
    public void setWebSetting(WebView m_webView, Context mContext) {
        // A null WebView is ignored; any exception further down stops the remaining settings
        // without rethrowing.
        if (m_webView == null)
            return;
        try {
            context = mContext;
            // This call and setWebContentsDebuggingEnabled below are static and affect every
            // WebView in the process.
            WebView.enableSlowWholeDocumentDraw();
            mWebSettings = m_webView.getSettings();
            WebView.setWebContentsDebuggingEnabled(false);
            //解决android 3.0 Accessibility已被passWrod会对断,谷歌方法
            try {
                // Wrapped in its own try so that a failure here does not skip the settings below.
                m_webView.removeJavascriptInterface("searchBoxJavaBridge_");
                m_webView.removeJavascriptInterface("accessibility");
                m_webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
            //去除密码缓存
            mWebSettings.setSavePassword(false);
            // 设置启用Javascript脚本
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 设置可访问File文件系统
            mWebSettings.setAllowFileAccess(true);// 可以读取文件缓存
            // 版面布局类型
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            mWebSettings.setSupportZoom(true);

            mWebSettings.setMediaPlaybackRequiresUserGesture(false);
            //去除缩放按钮
            mWebSettings.setDisplayZoomControls(false);
            // Pinch zoom stays enabled while the line above hides the on-screen zoom buttons.
            mWebSettings.setBuiltInZoomControls(true);

            //保存表单数据
            mWebSettings.setSaveFormData(true);

            //排版适应屏幕
            mWebSettings.setUseWideViewPort(true);
            // 缩放至屏幕的大小
            mWebSettings.setLoadWithOverviewMode(true);

            // 设置支持数据库
            mWebSettings.setDatabaseEnabled(true);
            // 设置可以使用localStorage
            mWebSettings.setDomStorageEnabled(true);
            //将webview设置为允许https页面内嵌http请求的图片
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // 启用地理定位
            mWebSettings.setGeolocationEnabled(true);
            mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Database and geolocation data go to private directories under the app's data folder.
            mWebSettings.setDatabasePath(m_webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
            mWebSettings.setGeolocationDatabasePath(m_webView.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
            // getUA reads the settings' current agent string, so calling this twice on one WebView
            // appends the suffix twice.
            mWebSettings.setUserAgentString(getUA(mWebSettings, mContext));
            mWebSettings.setBlockNetworkImage(false);
            // File URLs may read other file URLs only when the cached flag allows it, and the flag
            // defaults to true.
            mWebSettings.setAllowFileAccessFromFileURLs(WebviewUtil.canAinDKld());
            //底部View
            BottomView bottomView = new BottomView();
            if (mContext instanceof Activity) {
                bottomView.addView((Activity) mContext);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //获取UA
    public String getUA(WebSettings mWebSettings, Context context) {
        // Starts from the WebView's agent and adds weapp/<version>/<client tag>.
        Config.userAgent = mWebSettings.getUserAgentString() + " weapp/" + Utils.getVersion() + "/" + Utils.getClientTag(context);
        //多主题相关
        {
            // Theme colour and font scale are added only for a logged-in user.
            if (LoginClient.hasLogin()) {
                IGetBusinessKitService getBusinessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
                String fontSize = "";
                String colorTheme = "";
                if (getBusinessKitService != null) {
                    fontSize = getBusinessKitService.getCurrentFontScale();
                    // For example, colour 0xFF3366CC gives ff3366cc, which has eight digits, and
                    // dropping the alpha leaves 3366cc; with alpha below 0x10 the hex has fewer
                    // digits and is kept whole.
                    colorTheme = Integer.toHexString(getBusinessKitService.getColorPrimary(context));
                    if (colorTheme.length() == 8) {
                        colorTheme = colorTheme.substring(2);
                    }
                }
                // Without the business kit service both parts stay empty, giving /#//<device
                // type>.
                Config.userAgent = Config.userAgent + "/" + "#" + colorTheme + "/" + fontSize + "/" + Utils.getDevType();
            }
        }
        Config.userAgent = Config.userAgent + "/" + Utils.getPackageName();
        AppLog.i("Constants.customUserAgent", "webView:before:" + Config.userAgent);
        // The custom agent is added only when it is set and non-empty.
        if (!TextUtils.isEmpty(Constants.customUserAgent)) {
            Config.userAgent = Config.userAgent + "/" + Constants.customUserAgent;
        }
        AppLog.i("Constants.customUserAgent", "webView:before:" + Config.userAgent);
        //UA保存到缓存
        AppCacheUtils.putString("ua", Config.userAgent);
        return Config.userAgent;
    }

}
