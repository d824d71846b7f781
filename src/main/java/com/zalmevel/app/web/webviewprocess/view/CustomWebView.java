package com.zalmevel.app.web.webviewprocess.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IElneVelService;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.R;
import com.zalmevel.app.web.callback.JSClickCallBack;
import com.zalmevel.app.web.callback.WebViewCallBack;
import com.zalmevel.app.web.utils.AppLinkUtils;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * WebView with the JS bridge. The page calls a command with
 * {@code WebViewJavascriptBridge.callHandler(name, data, function (responseData) {...})}; the call
 * reaches the registered {@link JSClickCallBack} on the main thread, and the command's reply goes
 * back to that function (once). Native code pushes data to the page with
 * {@link #callHandler(String, String, CallBackFunction)}, which reaches the handler the page set
 * with {@code WebViewJavascriptBridge.registerHandler(name, function (data, respond) {...})}.
 * The script object is put into each page of the origin last passed to loadUrl when it has
 * loaded; the page then gets the event
 * {@code WebViewJavascriptBridgeReady}.
 */
public class CustomWebView extends WebView {
    private static final String TAG = "CustomWebView";

    /** Name of the native object the page script talks to. */
    private static final String NATIVE_OBJECT = "WebViewJavascriptBridgeNative";
    /** Where the real-identity page sends the user after success (see SwitchTeamHelper). */
    private static final String PERSONAL_AUTH_SUCCESS_URL = "qysauth://personalauthsuccess";
    private static final String JS_DISPATCH = "WebViewJavascriptBridge._handleMessageFromNative";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var n=window." + NATIVE_OBJECT + ";if(!n){return;}"
            + "var cbs={},hs={},uid=1,dh=null;"
            + "function str(d){return (d===undefined||d===null)?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "function callHandler(name,data,cb){if(typeof data==='function'){cb=data;data=null;}"
            + "var id='';if(cb){id='cb_'+(uid++)+'_'+new Date().getTime();cbs[id]=cb;}"
            + "n.send(name,str(data),id);}"
            + "function registerHandler(name,h){hs[name]=h;}"
            + "function init(h){dh=h;}"
            + "function handle(m){if(typeof m==='string'){m=JSON.parse(m);}"
            + "if(m.responseId){var c=cbs[m.responseId];if(c){delete cbs[m.responseId];c(m.responseData);}return;}"
            + "var h=hs[m.handlerName]||dh;if(!h){return;}"
            + "h(m.data,function(r){if(m.callbackId){n.respond(m.callbackId,str(r));}});}"
            + "window.WebViewJavascriptBridge={callHandler:callHandler,registerHandler:registerHandler,init:init,_handleMessageFromNative:handle};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, CallBackFunction> mResponseCallbacks = new ConcurrentHashMap<>();
    private final AtomicLong mCallbackSeq = new AtomicLong();
    /** Native-to-page messages waiting until the bridge script is in the page. */
    private final List<String> mPendingMessages = new ArrayList<>();
    private boolean mBridgeReady;
    /** Whether the page now shown has the origin of the url last passed to loadUrl. */
    private volatile boolean mBridgeAllowed;

    private JSClickCallBack mJSClickCallBack;
    private WebViewCallBack mWebViewCallBack;
    private FragmentActivity mActivity;
    private String mTempOriginUrl;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new BridgeInterface(), NATIVE_OBJECT);
        setWebViewClient(new BridgeWebViewClient());
        setWebChromeClient(new BridgeChromeClient());
    }

    /**
     * Sets the host that runs the commands the page calls. A view built in code gets the id
     * R.id.webview here, so commands given this view find it as the page's WebView.
     */
    public void registerJSCallBack(JSClickCallBack callBack) {
        this.mJSClickCallBack = callBack;
        if (getId() == NO_ID) {
            setId(R.id.webview);
        }
    }

    /**
     * Sets the listener of page events; the activity is used to open file choosers and links
     * that are not web pages.
     */
    public void registerWebViewCallBack(WebViewCallBack callBack, FragmentActivity activity) {
        this.mWebViewCallBack = callBack;
        this.mActivity = activity;
    }

    /**
     * @return the url last passed to loadUrl, before any redirect of the page
     */
    public String getTempOriginUrl() {
        return mTempOriginUrl;
    }

    @Override
    public void loadUrl(String url) {
        rememberOriginUrl(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        rememberOriginUrl(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void rememberOriginUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            mTempOriginUrl = url;
            mBridgeAllowed = true;
        }
    }

    private boolean isTrustedPage(String url) {
        String origin = originOf(url);
        return origin != null && origin.equals(originOf(mTempOriginUrl));
    }

    private static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            return null;
        }
        String authority = uri.getAuthority();
        return uri.getScheme().toLowerCase() + "://" + (authority == null ? "" : authority.toLowerCase());
    }

    /**
     * Pushes data to the page's handler of that name; its answer, if any, goes to the callback.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            message.put("data", data == null ? "" : data);
            if (callBack != null) {
                String callbackId = "java_cb_" + mCallbackSeq.incrementAndGet() + "_" + System.currentTimeMillis();
                mResponseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
            queueOrSend(message.toString());
        } catch (Exception e) {
            AppLog.e(TAG, "callHandler " + handlerName, e);
        }
    }

    private void queueOrSend(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mBridgeReady) {
                    dispatchToPage(message);
                } else {
                    mPendingMessages.add(message);
                }
            }
        });
    }

    private void dispatchToPage(String message) {
        // U+2028/2029 are valid in JSON but end a line in a script literal.
        String literal = message.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        evaluateJavascript(JS_DISPATCH + "(" + literal + ");", null);
    }

    private void onBridgeInjected() {
        mBridgeReady = true;
        List<String> pending = new ArrayList<>(mPendingMessages);
        mPendingMessages.clear();
        for (String message : pending) {
            dispatchToPage(message);
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * Runs one call of the page on the main thread and wires its reply back to the page.
     */
    private void onPageCall(final String cmdName, final String args, final String callbackId) {
        final CallBackFunction reply = new CallBackFunction() {
            @Override
            public void onCallBack(String json) {
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                try {
                    JSONObject message = new JSONObject();
                    message.put("responseId", callbackId);
                    message.put("responseData", json == null ? "" : json);
                    queueOrSend(message.toString());
                } catch (Exception e) {
                    AppLog.e(TAG, "reply " + cmdName, e);
                }
            }
        };
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mJSClickCallBack == null) {
                    reply.onCallBack(AppJsonUtils.getErrorObject("no handler for " + cmdName).toString());
                    return;
                }
                mJSClickCallBack.onJsClick(cmdName, args, reply);
            }
        });
    }

    /**
     * The object the page script calls; its methods run on the WebView's binder thread.
     */
    private class BridgeInterface {

        @JavascriptInterface
        public void send(String cmdName, String args, String callbackId) {
            if (!mBridgeAllowed) {
                return;
            }
            onPageCall(cmdName, args, callbackId);
        }

        @JavascriptInterface
        public void respond(String callbackId, final String data) {
            if (!mBridgeAllowed) {
                return;
            }
            final CallBackFunction callBack = callbackId == null ? null : mResponseCallbacks.remove(callbackId);
            if (callBack != null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onCallBack(data);
                    }
                });
            }
        }
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request == null || !request.isForMainFrame()) {
                return false;
            }
            return overrideUrl(request.getUrl() == null ? null : request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrl(url);
        }

        /**
         * Web pages load in this view; app links open their module, other schemes (tel:, mailto:,
         * other apps) go to the system.
         */
        private boolean overrideUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            String lower = url.toLowerCase();
            if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")
                    || lower.startsWith("about:") || lower.startsWith("data:") || lower.startsWith("javascript:")) {
                if (mWebViewCallBack != null) {
                    mWebViewCallBack.onLoadNewUrl(url);
                }
                return false;
            }
            if (lower.startsWith(PERSONAL_AUTH_SUCCESS_URL)) {
                // The real-identity page (QYS) redirects here once the user is verified.
                if (mWebViewCallBack != null) {
                    String workNo = Uri.parse(url).getQueryParameter("workNo");
                    mWebViewCallBack.onPersonalAuthSuccess(workNo == null ? "" : workNo);
                }
                return true;
            }
            try {
                if (mActivity != null && AppLinkUtils.getDefault().isApplinkScheme(url)) {
                    AppLinkUtils.getDefault().gotoModule(url, mActivity);
                    return true;
                }
                Context context = mActivity != null ? mActivity : getContext();
                Intent intent;
                if (lower.startsWith("intent:")) {
                    // Only browsable activities may be opened from a page.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppLog.w(TAG, "no app for " + url);
            } catch (Exception e) {
                AppLog.e(TAG, "open " + url, e);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mBridgeReady = false;
            mBridgeAllowed = isTrustedPage(url);
            if (mWebViewCallBack != null) {
                mWebViewCallBack.pageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mBridgeAllowed = isTrustedPage(url);
            if (mBridgeAllowed) {
                evaluateJavascript(BRIDGE_JS, null);
                onBridgeInjected();
            }
            if (mWebViewCallBack != null) {
                mWebViewCallBack.pageFinished(url);
            }
        }

        /**
         * Main-frame errors only: the default of the request-based overload forwards those here.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mWebViewCallBack != null) {
                mWebViewCallBack.onError(failingUrl);
            }
        }
    }

    private class BridgeChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mWebViewCallBack != null) {
                mWebViewCallBack.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mWebViewCallBack != null) {
                mWebViewCallBack.updateTitle(title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            if (mWebViewCallBack != null) {
                mWebViewCallBack.onReceivedIcon(view, icon);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                         final FileChooserParams fileChooserParams) {
            if (mActivity == null || fileChooserParams == null) {
                return false;
            }
            IElneVelService elneVel = EmobileServiceLoader.load(IElneVelService.class);
            if (elneVel != null && elneVel.isInterceptFileChooser(webView, filePathCallback, fileChooserParams, mActivity)) {
                return true; // the face-verify page records its video itself
            }
            try {
                new AvoidOnResult(mActivity).startForResult(fileChooserParams.createIntent(), new AvoidOnResult.Callback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
                    }
                });
                return true;
            } catch (Exception e) {
                AppLog.e(TAG, "file chooser", e);
                return false;
            }
        }
    }
}
