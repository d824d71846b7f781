/*
 * Runs a bridge WebView inside a fragment: it picks the start page from the arguments and passes
 * page events to the top bar and to an optional host callback. onViewCreated reads the title
 * arguments, applies the default settings, registers this fragment for JS commands and page
 * events, and wires an optional service found by EmobileServiceLoader. It then sets up the bar and
 * only after that loads the start page. Back walks the WebView history first, and the close button
 * shows only while there is history. Lifecycle, result and permission calls go on to the WebView
 * and the service, and onDestroyView tears the WebView down.
 */
package com.zalmevel.app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IElneVelService;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.callback.JSClickCallBack;
import com.zalmevel.app.web.callback.WebViewCallBack;
import com.zalmevel.app.web.offlineApp.OfflineApp;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;
import com.zalmevel.app.web.offlineApp.OfflineAppType;
import com.zalmevel.app.web.offlineApp.OpenCallback;
import com.zalmevel.app.web.utils.Constants;
import com.zalmevel.app.web.webviewprocess.WebViewProcessCommandDispatcher;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;
import com.zalmevel.app.web.webviewprocess.setting.WebViewDefaultSettings;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import java.io.Serializable;

/**
 * The in-app browser page: a bridge WebView that serves the page's JS commands, with a top bar
 * (its own when the hosting screen has none to lend, or when laid over a screen whose bar is its
 * own; none as a tab of such a screen) whose title follows the page. Arguments: "url", or an
 * offline app ("offline_app") or a base offline app type ("offlineAppType"); "title" with
 * "IS_USER_OUT_TITLE" fixes the title.
 */
public class WebViewFragment extends BaseFragment implements JSClickCallBack, WebViewCallBack {
    private static final String TAG = "WebViewFragment";
    /**
     * Argument key read by loadStartPage. It is checked only when no valid offline app object is
     * present, and before the plain url.
     */
    private static final String KEY_OFFLINE_APP_TYPE = "offlineAppType";

    /**
     * Told about title changes and whether the close button fits (the page has a history).
     */
    public interface OnWebViewFragmentCallback {
        void upDateTitle(String title);

        void isShowCloseImg(boolean isShow);
    }

    private CustomWebView mWebView;
    private ProgressBar mProgressBar;
    private OnWebViewFragmentCallback mCallBack;
    /**
     * Set only when Constants.IS_OPEN_JS_METHOD is on; otherwise it stays null and onJsClick
     * answers every command with an error.
     */
    private WebViewProcessCommandDispatcher mDispatcher;
    private String mTitle;
    /**
     * True only when IS_USER_OUT_TITLE is set and the title argument is non-empty; then
     * updateTitle ignores every title the page reports.
     */
    private boolean mUserTitle;
    /**
     * Null when the loader finds no implementation, so every use below checks it first.
     */
    private IElneVelService mElneVelService;

    public static WebViewFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.URL, url);
        return newInstance(bundle);
    }

    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        // The bundle is copied, so later edits by the caller do not reach the fragment's
        // arguments. A null bundle becomes an empty one.
        fragment.setArguments(bundle == null ? new Bundle() : new Bundle(bundle));
        return fragment;
    }

    public void setCallBack(OnWebViewFragmentCallback callBack) {
        this.mCallBack = callBack;
    }

    public CustomWebView getWebView() {
        return mWebView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_view_fragment_layout;
    }

    @Override
    protected boolean showFragTopBar() {
        FragmentActivity activity = getActivity();
        // The fragment needs its own bar when the activity is not a BaseActivity or has no bar to
        // lend. Otherwise it draws one only when the activity does not lend its bar and the
        // fragment sits directly in android.R.id.content.
        if (!(activity instanceof BaseActivity && ((BaseActivity) activity).getTopBar() != null)) {
            return true;
        }
        // laid over the whole screen (opened for a result) the page covers the screen's bar
        return !((BaseActivity) activity).lendsTopBar() && getId() == android.R.id.content;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is null if the fragment was built without newInstance, so an empty bundle
        // keeps the reads below from failing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mTitle = args.getString(Constants.TITLE);
        mUserTitle = args.getBoolean(Constants.IS_USER_OUT_TITLE, false) && !TextUtils.isEmpty(mTitle);

        mWebView = view.findViewById(R.id.webview);
        mProgressBar = view.findViewById(R.id.web_progress_bar);
        // Settings go on before callbacks are registered and before anything loads, so the first
        // page already runs with them.
        WebViewDefaultSettings.getSingleton().setWebSetting(mWebView, getActivity());
        if (Constants.IS_OPEN_JS_METHOD) {
            mDispatcher = new WebViewProcessCommandDispatcher();
            mWebView.registerJSCallBack(this);
        }
        // Page events (progress, title, errors, finish) come back to this fragment through
        // WebViewCallBack.
        mWebView.registerWebViewCallBack(this, getActivity());
        // The key and face-verify bridge, where the build has it.
        mElneVelService = EmobileServiceLoader.load(IElneVelService.class);
        if (mElneVelService != null) {
            mElneVelService.setWebViewSetting(mWebView, getActivity());
            mElneVelService.registUkeyFun(getActivity(), mWebView, null);
        }
        // The bar is set up before loading, so its first title comes from the arguments, because
        // the WebView has no page title yet.
        initDefaultTopBar();
        loadStartPage(args);
    }

    private void loadStartPage(Bundle args) {
        Serializable offlineApp = args.getSerializable(Constants.OFFLINEAPP);
        Serializable appType = args.getSerializable(KEY_OFFLINE_APP_TYPE);
        // An offline app wins over an app type, which wins over a url. A failed offline check
        // reports an error and does not fall back to the url.
        if (offlineApp instanceof OfflineApp) {
            OfflineApp app = (OfflineApp) offlineApp;
            if (OfflineApp.checkOfflineApp(app)) {
                load(app.getLink_url());
            } else {
                onError(null);
            }
        } else if (appType instanceof OfflineAppType) {
            // The callback may arrive after the view is gone. load() then finds mWebView null and
            // does nothing.
            OfflineAppManager.getInstance().openBaseApp((OfflineAppType) appType, new OpenCallback() {
                @Override
                public void onSuccess(String url) {
                    load(url);
                }

                @Override
                public void onFail(String msg) {
                    AppLog.w(TAG, "offline app: " + msg);
                    onError(null);
                }
            });
        } else {
            load(args.getString(Constants.URL));
        }
    }

    private void load(String url) {
        // An empty url loads nothing and leaves the progress bar as it is.
        if (mWebView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // file, about and data addresses are loaded unchanged; any other address goes through
        // Utils.formatUrl first.
        if (!url.startsWith("file://") && !url.startsWith("about:") && !url.startsWith("data:")) {
            url = Utils.formatUrl(url);
        }
        mWebView.loadUrl(url);
    }

    /**
     * Hides the page's top bar (the page draws its own navigation).
     */
    public void hideTopBar() {
        TopBar topBar = getTopBar();
        if (topBar != null) {
            topBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the top bar with the page's title, back going through the page history and the close
     * button closing the page.
     */
    public void initDefaultTopBar() {
        TopBar topBar = getTopBar();
        if (topBar == null) {
            return;
        }
        topBar.setVisibility(View.VISIBLE);
        topBar.setDefaultBack(false);
        topBar.setToolBarClickListener(new TopBar.ToolBarClickListener() {
            @Override
            public void onClick(View view, TopBar.Type type) {
                // LEFT_TYPE goes through this class's onBackClick, which uses the history first.
                // LEFT_TYPE_BACK_CLOSE calls the base behaviour directly and closes the page from
                // any depth.
                if (type == TopBar.Type.LEFT_TYPE) {
                    onBackClick();
                } else if (type == TopBar.Type.LEFT_TYPE_BACK_CLOSE) {
                    WebViewFragment.super.onBackClick();
                }
            }
        });
        // Title order: the fixed title, else the current page title, else the argument title. For
        // example, with no fixed title, an argument "Help" and an empty page title, the bar shows
        // "Help".
        String title = mUserTitle ? mTitle : (mWebView != null ? mWebView.getTitle() : null);
        if (TextUtils.isEmpty(title)) {
            title = mTitle;
        }
        if (!TextUtils.isEmpty(title)) {
            topBar.setTitle(title);
        }
        updateCloseButton();
    }

    /**
     * Back goes to the previous page of the history; on the first page it closes the page.
     */
    @Override
    public boolean onBackClick() {
        // Returning true tells the caller the back press was used up by moving within the page
        // history.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackClick();
    }

    private void updateCloseButton() {
        // The close button only makes sense when back would not already close the page, so it
        // follows canGoBack. The host callback gets the same flag.
        boolean show = mWebView != null && mWebView.canGoBack();
        TopBar topBar = getTopBar();
        if (topBar != null) {
            topBar.setBackCloseVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mCallBack != null) {
            mCallBack.isShowCloseImg(show);
        }
    }

    @Override
    public void onJsClick(String cmdName, String args, CallBackFunction callBack) {
        FragmentActivity activity = getActivity();
        // The activity is detached, the bridge is off or the view is gone. The page still gets an
        // error reply instead of no reply at all.
        if (activity == null || mDispatcher == null || getView() == null) {
            if (callBack != null) {
                callBack.onCallBack(AppJsonUtils.getErrorObject("page closed").toString());
            }
            return;
        }
        mDispatcher.dispatch(activity, getView(), cmdName, args, callBack);
    }

    @Override
    public void onLoadNewUrl(String url) {
        AppLog.i(TAG, "load " + url);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    @Override
    public void onPersonalAuthSuccess(String workNo) {
        // The verification is done: the auth page closes.
        AppLog.i(TAG, "personal auth success");
        // Calls the base close directly, so the page closes even if the auth flow left history
        // behind.
        super.onBackClick();
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(progress);
        // The bar hides once progress reaches 100. For example, 40 keeps it visible and 100 hides
        // it.
        mProgressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onError(String url) {
        AppLog.w(TAG, "page failed: " + url);
        // Hiding the bar keeps a failed load from showing a stuck partial progress.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void pageStarted(String url) {
    }

    @Override
    public void pageFinished(String url) {
        // Each finished page may add history, so the close button is checked again here.
        updateCloseButton();
    }

    @Override
    public void updateTitle(String title) {
        if (mUserTitle || TextUtils.isEmpty(title) || title.startsWith("http") || title.startsWith("file:")) {
            return;
        }
        TopBar topBar = getTopBar();
        if (topBar != null) {
            topBar.setTitle(title);
        }
        if (mCallBack != null) {
            mCallBack.upDateTitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Resumes the WebView's own processing along with the fragment.
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Pauses the WebView's processing while the fragment is not in front.
            mWebView.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mElneVelService != null) {
            // Results go on to the optional service together with the current WebView, which is
            // null once the view has been destroyed.
            mElneVelService.onActivityResult(requestCode, resultCode, data, getActivity(), mWebView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mElneVelService != null) {
            // Permission answers go to the service the same way, with the current activity and
            // WebView.
            mElneVelService.onRequestPermissionsResult(requestCode, permissions, grantResults, getActivity(), mWebView);
        }
    }

    @Override
    public void onDestroyView() {
        if (mElneVelService != null) {
            // The key functions are unregistered before the WebView is destroyed below.
            mElneVelService.unregistUkeyFun(getActivity());
        }
        if (mWebView != null) {
            // The WebView is detached from its parent before destroy(). The field is then cleared,
            // so load, onBackClick and updateCloseButton treat the page as gone.
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
