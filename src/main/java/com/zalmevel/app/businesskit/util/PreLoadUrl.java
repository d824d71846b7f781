/*
 * Preloads a comma-separated list of URLs, one after another, in a single off-screen
 * CustomWebView. Each pageFinished callback advances currentIndex and loads the next entry.
 * Relative entries are prefixed with NewAPIConst.HOST. The instance registers itself as the JS
 * callback, so a preloaded page can run WebProCommand and MainProCommand implementations found
 * through ServiceLoader.
 */
package com.zalmevel.app.businesskit.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.web.callback.JSClickCallBack;
import com.zalmevel.app.web.callback.WebViewCallBack;
import com.zalmevel.app.web.webviewprocess.command.MainProCommand;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;
import com.zalmevel.app.web.webviewprocess.setting.WebViewDefaultSettings;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ServiceLoader;

import org.json.JSONObject;

public class PreLoadUrl implements JSClickCallBack {
    private CustomWebView webView;
    /**
     * Position in the split URL list. It starts at 0 and moves forward one step per finished page.
     */
    int currentIndex = 0;

    private FragmentActivity activity;

    private HashMap<String, WebProCommand> mCommands = new HashMap<>();
    private HashMap<String, MainProCommand> mMainCommands = new HashMap<>();

    /**
     * The activity is stored before the empty check, so onJsClick always has a context once load
     * has been called.
     */
    public void load(FragmentActivity activity, String url) {
        this.activity = activity;
        if (StringUtil.isEmpty(url)) {
            return;
        }
        // String.split drops trailing empty entries. "a,b," gives [a, b], and "," gives an empty
        // list, which returns before any WebView is created.
        final List<String> list = Arrays.asList(url.split(","));
        if (list == null || list.size() <= 0) {
            return;
        }
        webView = new CustomWebView(activity);
        // The whole input string is checked, so "useSysUa=1" in any one entry keeps the system
        // user agent for every URL in the list.
        if (!StringUtil.isNotEmpty(url) || !url.contains("useSysUa=1")) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setUserAgentString(WebViewDefaultSettings.getSingleton().getUA(webSettings, activity));
        }

        // Commands are collected before the JS callback is registered, so the first page load
        // already sees them.
        initWebViewProcessCommand();
        webView.registerJSCallBack(this);
        webView.registerWebViewCallBack(new WebViewCallBack() {
            @Override
            public void onLoadNewUrl(String url) {
            }

            @Override
            public void onReceivedIcon(WebView web, Bitmap bitmap) {
            }

            @Override
            public void onPersonalAuthSuccess(String workNo) {
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
            }

            @Override
            public void onError(String url) {
            }

            @Override
            public void pageStarted(String url) {
            }

            // Trace for "a,b": a finishes and the index becomes 1, so b loads; b finishes and the
            // index becomes 2, so loading stops.
            @Override
            public void pageFinished(String url) {
                // 依次预加载下一个地址
                currentIndex++;
                if (currentIndex < list.size()) {
                    loadUrl(webView, list.get(currentIndex));
                }
            }

            @Override
            public void updateTitle(String title) {
            }
        }, activity);
        loadUrl(webView, list.get(currentIndex));
    }

    /**
     * Collects commands by name. If two implementations share a name, the first one found is kept
     * and later ones are ignored.
     */
    private void initWebViewProcessCommand() {
        ServiceLoader<WebProCommand> sl =
                ServiceLoader.load(WebProCommand.class);

        // Process each cmd here
        for (WebProCommand cmd : sl) {
            final String name = cmd.name();
            if (!mCommands.containsKey(name)) {
                mCommands.put(name, cmd);
            }
        }

        // Main Process
        ServiceLoader<MainProCommand> mainProcessLoader =
                ServiceLoader.load(MainProCommand.class);

        // Process each cmd here
        for (MainProCommand cmd : mainProcessLoader) {
            final String name = cmd.name();
            if (!mMainCommands.containsKey(name)) {
                mMainCommands.put(name, cmd);
            }
        }
    }

    /**
     * "/page" becomes HOST + "/page", "page" also becomes HOST + "/page", http and https URLs are
     * unchanged, and null loads "". Load errors are printed and swallowed.
     */
    private void loadUrl(WebView web, String url) {
        try {
            if (url != null) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    if (url.startsWith("/")) {
                        url = NewAPIConst.HOST + url;
                    } else {
                        url = NewAPIConst.HOST + "/" + url;
                    }
                }
            } else {
                url = "";
            }
            web.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsClick(String cmdName, String args, CallBackFunction callback) {
        if (TextUtils.isEmpty(cmdName) || callback == null) {
            return;
        }
        if (mCommands.get(cmdName) != null) {
            try {
                JSONObject json = TextUtils.isEmpty(args) ? new JSONObject() : new JSONObject(args);
                mCommands.get(cmdName).execute(activity, webView, json, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (mMainCommands.get(cmdName) != null) {
                try {
                    JSONObject json = TextUtils.isEmpty(args) ? new JSONObject() : new JSONObject(args);
                    mMainCommands.get(cmdName).execute(json, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
