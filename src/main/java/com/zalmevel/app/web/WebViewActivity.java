/*
 * Shows a web page inside one WebViewFragment, or sends app-link URLs to a native module instead.
 * The static launch methods test the URL with AppLinkUtils. When the caller is a FragmentActivity,
 * they hand the URL over there; otherwise they start this activity with a URL, a bundle or an
 * offline-app descriptor as extras. onCreate loads the two login services, sets up the offline-app
 * manager if it has no Application yet, builds the fragment from the extras, and subscribes to the
 * seal event bus; onDestroy unsubscribes. The back key, printing and finish all go through the
 * fragment's WebView. Location requests that arrive on the bus are answered by posting a location
 * event back on the same bus.
 */
package com.zalmevel.app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsalia.sdk.eventbus.QysSealEventBus;
import com.lorsalia.sdk.eventbus.QysSealSubscribe;
import com.lorsalia.sdk.net.model.QysLocationType;
import com.lorsalia.sdk.net.model.QysSealEvent;
import com.lorsalia.sdk.net.model.QysSealLocation;
import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IThirdLoginQQService;
import com.zalmevel.app.util.autoservice.IThirdLoginWeiBoService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.callback.OfflineAppInitCallback;
import com.zalmevel.app.util.location.LocationResultListener;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.web.offlineApp.OfflineApp;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;
import com.zalmevel.app.web.utils.AppLinkUtils;
import com.zalmevel.maplocation.GaoDeLocationUtil;
import com.zalmevel.maplocation.selectlocation.TencentLocationUtils;

import org.json.JSONObject;

/**
 * The fragment reports title and close-icon changes through upDateTitle and isShowCloseImg. Both
 * bodies are empty, so neither changes anything in this activity.
 */
public class WebViewActivity extends BaseActivity implements WebViewFragment.OnWebViewFragmentCallback {
    private WebViewFragment mWebViewFragment;
    /**
     * Set in attachBaseContext, which runs before onCreate; printH5 uses it to look up the
     * PrintManager.
     */
    private Context mContext;
    private OnDestroyCallBack mOnDestroyCallBack;
    private IThirdLoginQQService mThirdLoginQQService;
    private IThirdLoginWeiBoService mThirdLoginWeiBoService;

    /**
     * Public, and also settable through setOnVisibleCallBack. A listener gets onVisible on every
     * resume and onInvisible on every pause.
     */
    public OnVisibleCallBack mOnVisibleCallBack;
    /**
     * Holds the most recent helper created by onReceiveQysSealLocationEvent. Each request that
     * takes that path stores a new instance here.
     */
    private GaoDeLocationUtil mGaoDeLocationUtil;


    /**
     * An app-link URL opened from a FragmentActivity goes straight to its module. Every other case
     * falls through to the three-argument overload with isOpenH5 false, including a non-activity
     * context or an exception during the check.
     */
    public static void launch(Context context, String url) {
        try {
            if (AppLinkUtils.getDefault().isApplinkScheme(url)) {
                if (context != null && context instanceof FragmentActivity) {

                    FragmentActivity activity = (FragmentActivity) context;
                    AppLinkUtils.getDefault().gotoModule(url, activity);
                    return;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        launch(context, url, false);
    }

    /**
     * The extras "url" and "IS_OPEN_H5" are part of the Intent's extras, which init passes whole
     * to WebViewFragment.newInstance. With a context that is not a FragmentActivity, an app-link
     * URL still opens this activity.
     */
    public static void launch(Context context, String url, boolean isOpenH5) {
        try {
            if (AppLinkUtils.getDefault().isApplinkScheme(url)) {
                if (context != null && context instanceof FragmentActivity) {
                    AppLinkUtils.getDefault().gotoModule(url, (FragmentActivity) context);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("IS_OPEN_H5", isOpenH5);
        context.startActivity(intent);
    }

    /**
     * Utils.handleUrlPrefix changes only the local copy used for the app-link test. The intent
     * carries the caller's bundle as given, so the fragment sees the unprocessed "url".
     */
    public static void launch(Context context, Bundle bundle) {
        try {
            String url = bundle.getString("url");
            url = Utils.handleUrlPrefix(url);
            if (AppLinkUtils.getDefault().isApplinkScheme(url)) {
                if (context != null && context instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) context;
                    AppLinkUtils.getDefault().gotoModule(url, activity);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void launchDemo(Context context) {
    }

    /**
     * There is no app-link check on this path. The JSON becomes an OfflineApp stored under
     * "offline_app" and reaches the fragment with the other extras.
     */
    public static void launch(Context context, JSONObject data) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("offline_app", OfflineApp.build(data));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 34 and above the opening animation is set here. Below that, this method applies
        // no custom opening transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN, R.anim.animation_right_in, R.anim.animation_left_out);
        }
        setContentView(R.layout.webview_activity_layout);
        // onActivityResult checks both services for null before forwarding, so either one may be
        // missing.
        mThirdLoginQQService = EmobileServiceLoader.load(IThirdLoginQQService.class);
        mThirdLoginWeiBoService = EmobileServiceLoader.load(IThirdLoginWeiBoService.class);
        // Runs before init, so the offline-app manager already has its Application when the
        // fragment is created.
        initBaseData();
        init();

        try {
            // Subscribes onReceiveQysSealLocationEvent to the bus, matched by the unregister in
            // onDestroy. If registration fails, the exception is printed and the page still loads,
            // but location requests get no reply from here.
            QysSealEventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean needTopBar() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so mContext is available for the whole life of the activity.
        mContext = newBase;
        super.attachBaseContext(newBase);
    }

    /**
     * URL_KEY picks a preset endpoint and URL_KEY_PARAM appends a query to it. For example,
     * URL_KEY "attendUrl" with URL_KEY_PARAM "a=1" and an attendUrl that has no "?" gives
     * attendUrl + "?a=1"; if attendUrl already has "?", the result is attendUrl + "&a=1". An empty
     * URL_KEY_PARAM or an unknown URL_KEY leaves "url" as it came in.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();

        try {
            if (bundle != null) {
                String type = bundle.getString("URL_KEY");
                String appendParams = bundle.getString("URL_KEY_PARAM");

                if (!TextUtils.isEmpty(type)) {
                    if ("attendRuleUrl".equals(type)) {
                        String attendRuleUrl = NewAPIConst.attendRuleUrl;
                        if (!TextUtils.isEmpty(appendParams)) {
                            if (attendRuleUrl.contains("?")) {
                                attendRuleUrl = attendRuleUrl + "&" + appendParams;
                            } else {
                                attendRuleUrl = attendRuleUrl + "?" + appendParams;
                            }
                            // The rewritten "url" is placed in the same bundle that newInstance
                            // receives below.
                            bundle.putString("url", attendRuleUrl);
                        }
                    } else if ("attendUrl".equals(type)) {
                        String attendUrl = NewAPIConst.attendUrl;
                        if (!TextUtils.isEmpty(appendParams)) {
                            if (attendUrl.contains("?")) {
                                attendUrl = attendUrl + "&" + appendParams;
                            } else {
                                attendUrl = attendUrl + "?" + appendParams;
                            }
                            bundle.putString("url", attendUrl);
                        }
                    }
                }
            }
            // With no extras, these calls throw inside the try. The exception is printed and the
            // fragment is still created, receiving a null bundle.
            AppLog.i("webTest", bundle.getString("URL_KEY"));
            AppLog.i("webTest", bundle.getString("URL_KEY_PARAM"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        mWebViewFragment = WebViewFragment.newInstance(bundle);
        mWebViewFragment.setCallBack(this);
        // replace swaps out any fragment already in R.id.content_fragment for this one.
        fragmentManager.beginTransaction().replace(R.id.content_fragment, mWebViewFragment).commit();
    }

    @Override
    public void upDateTitle(String title) {

    }


    /**
     * Sends whatever the WebView currently shows to the system print service as one job named
     * "printWebview". It does nothing if the context, fragment or WebView is missing. Passing null
     * attributes leaves the settings to the print dialog's defaults.
     */
    public void printH5() {
        try {

            if (mContext != null && mWebViewFragment != null && mWebViewFragment.getWebView() != null) {
                // Get a PrintManager instance
                PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);

                // Get a print adapter instance
                PrintDocumentAdapter printAdapter = mWebViewFragment.getWebView().createPrintDocumentAdapter();

                // Create a print job with name and adapter instance
                String jobName = "printWebview";
                printManager.print(jobName, printAdapter, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void isShowCloseImg(boolean isShow) {

    }

    /**
     * Returns null until init has run during onCreate.
     */
    public WebViewFragment getFragment() {
        return mWebViewFragment;
    }

    /**
     * Runs only while the manager has no Application. The callback ignores both success and
     * failure, so a failed load of the saved base offline app goes unnoticed here.
     */
    private void initBaseData(){
        try {
            if(OfflineAppManager.getInstance().getApplication()==null) {
                OfflineAppManager.getInstance().initApplication(getApplication());
                OfflineAppManager.getInstance().getSaveBaseOffineApp(getApplicationContext(), new OfflineAppInitCallback() {
                    @Override
                    public void onFail(String msg) {

                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Whenever the fragment exists, the back key goes to it and is consumed. The branch below
        // is reached only when there is no fragment.
        if (mWebViewFragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
            mWebViewFragment.onBackClick();
            return true;
        }
        // isActivityLaunchMode is inherited from BaseActivity. Only in that mode does back close
        // the activity with the slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK && isActivityLaunchMode()) {
            finishWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * finish comes first, then the close animation is set. overridePendingTransition on older APIs
     * takes effect only when called after finish.
     */
    private void finishWithAnimation() {
        finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, com.zalmevel.app.basekit.R.anim.animation_left_in, com.zalmevel.app.basekit.R.anim.animation_right_out);
        } else {
            overridePendingTransition(com.zalmevel.app.basekit.R.anim.animation_left_in, com.zalmevel.app.basekit.R.anim.animation_right_out);
        }
    }

    /**
     * If Constants holds both mWebViewTransPort and mWebViewMsg, the page is asked to run
     * window.close(). The real finish happens only in the evaluation callback, after the script
     * has run. Exceptions here are rethrown as RuntimeException instead of being printed.
     */
    @Override
    public void finish() {
        try {
            if (Constants.mWebViewTransPort != null && Constants.mWebViewMsg != null && mWebViewFragment != null && mWebViewFragment.getWebView() != null) {
                mWebViewFragment.getWebView().evaluateJavascript("window.close()", new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        WebViewActivity.super.finish();
                    }
                });
                // Cleared before the callback fires, so any later finish() call goes straight to
                // super.finish().
                Constants.mWebViewTransPort = null;
                Constants.mWebViewMsg = null;
                return;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.finish();
    }

    /**
     * Every result goes to both services regardless of requestCode. Working out which request a
     * result belongs to is left to each service.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mThirdLoginQQService != null) {
            mThirdLoginQQService.handleQQActivityResult(requestCode, resultCode, data);
        }
        if (mThirdLoginWeiBoService != null) {
            mThirdLoginWeiBoService.handleWeiBoActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mOnVisibleCallBack != null) {
            mOnVisibleCallBack.onVisible();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mOnVisibleCallBack != null) {
            mOnVisibleCallBack.onInvisible();
        }
    }


    /**
     * onVisible is called from onResume and onInvisible from onPause.
     */
    public interface OnVisibleCallBack {
        void onVisible();

        void onInvisible();
    }

    public void setOnVisibleCallBack(OnVisibleCallBack visibleCallBack) {
        this.mOnVisibleCallBack = visibleCallBack;
    }

    /**
     * The destroy listener is notified after super.onDestroy, and then the bus subscription is
     * removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOnDestroyCallBack != null) {
            mOnDestroyCallBack.onDestroy();
        }

        try {
            QysSealEventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only events with code 1 are handled as location requests. Every success or failure posts a
     * code-2 event holding a GCJ02 QysSealLocation. That event comes back to this subscriber too,
     * and is ignored because its code is not 1. TencentLocationUtils is used only when
     * KEY_MAP_TYPE is "txmap" and a key is cached; every other case uses GaoDeLocationUtil.
     */
    @QysSealSubscribe
    public void onReceiveQysSealLocationEvent(QysSealEvent event) {
        try {
            if (event.code == 1) {

                // AppCacheUtils.get returns the given default "" when nothing is stored, so a
                // missing map type takes the else branch.
                if ("txmap".equals(AppCacheUtils.get("KEY_MAP_TYPE", ""))) {
                    AppLog.i("WeAppWidget", "txmap111");
                    String key = AppCacheUtils.get("map_tx_map_key", "");
                    // "txmap" without a cached key falls back to the same GaoDeLocationUtil
                    // request as the default branch.
                    if (TextUtils.isEmpty(key)) {
                        if (mGaoDeLocationUtil == null) {
                            mGaoDeLocationUtil = new GaoDeLocationUtil(this, true);
                        }
                        mGaoDeLocationUtil = new GaoDeLocationUtil(this, true);
                        mGaoDeLocationUtil.startLocation(new LocationResultListener() {
                            @Override
                            public void success(JSONObject json) {
                                // org.json optDouble gives NaN for a missing or non-numeric key,
                                // and optString gives "". A reply without coordinates therefore
                                // posts NaN, not 0.
                                double lat = json.optDouble("latitude");
                                double lon = json.optDouble("longitude");
                                String address = json.optString("address");
                                QysSealLocation qysSealLocation = new QysSealLocation(QysLocationType.GCJ02, lat, lon, address);
                                qysSealLocation.setCity(json.optString("city"));
                                qysSealLocation.setCityCode(json.optString("citycode"));
                                qysSealLocation.setDistrict(json.optString("district"));
                                qysSealLocation.setProvince(json.optString("province"));
                                QysSealEventBus.getDefault().post(new QysSealEvent(2, qysSealLocation));
                            }

                            @Override
                            public void faile(JSONObject json) {
                                // On failure the reply is filled with zero coordinates, empty
                                // strings and radius 0, so whoever sent the request always gets a
                                // code-2 answer.
                                QysSealLocation qysSealLocation = new QysSealLocation(QysLocationType.GCJ02, 0D, 0D, "");
                                qysSealLocation.setCity("");
                                qysSealLocation.setCityCode("");
                                qysSealLocation.setDistrict("");
                                qysSealLocation.setProvince("");
                                qysSealLocation.setRadius(0);
                                QysSealEventBus.getDefault().post(new QysSealEvent(2, qysSealLocation));
                            }
                        });
                    } else {
                        // This branch runs only when map_tx_map_key is non-empty. The key is not
                        // passed to the request here.
                        TencentLocationUtils.getInstance().setOnceLocation(true);
                        TencentLocationUtils.getInstance().location(new LocationResultListener() {
                            @Override
                            public void success(JSONObject result) {

                                double lat = result.optDouble("latitude");
                                double lon = result.optDouble("longitude");
                                String address = result.optString("address");
                                QysSealLocation qysSealLocation = new QysSealLocation(QysLocationType.GCJ02, lat, lon, address);
                                qysSealLocation.setCity(result.optString("city"));
                                qysSealLocation.setCityCode(result.optString("citycode"));
                                qysSealLocation.setDistrict(result.optString("district"));
                                qysSealLocation.setProvince(result.optString("province"));

                                QysSealEventBus.getDefault().post(new QysSealEvent(2, qysSealLocation));

                            }

                            @Override
                            public void faile(JSONObject result) {
                                QysSealLocation qysSealLocation = new QysSealLocation(QysLocationType.GCJ02, 0D, 0D, "");
                                qysSealLocation.setCity("");
                                qysSealLocation.setCityCode("");
                                qysSealLocation.setDistrict("");
                                qysSealLocation.setProvince("");
                                qysSealLocation.setRadius(0);
                                QysSealEventBus.getDefault().post(new QysSealEvent(2, qysSealLocation));
                            }
                        });
                    }

                } else {
                    // Default path for any KEY_MAP_TYPE other than "txmap", including the empty
                    // default.
                    if (mGaoDeLocationUtil == null) {
                        mGaoDeLocationUtil = new GaoDeLocationUtil(this, true);
                    }
                    mGaoDeLocationUtil = new GaoDeLocationUtil(this, true);
                    mGaoDeLocationUtil.startLocation(new LocationResultListener() {
                        @Override
                        public void success(JSONObject json) {
                            double lat = json.optDouble("latitude");
                            double lon = json.optDouble("longitude");
                            String address = json.optString("address");
                            QysSealLocation qysSealLocation = new QysSealLocation(QysLocationType.GCJ02, lat, lon, address);
                            qysSealLocation.setCity(json.optString("city"));
                            qysSealLocation.setCityCode(json.optString("citycode"));
                            qysSealLocation.setDistrict(json.optString("district"));
                            qysSealLocation.setProvince(json.optString("province"));
                            QysSealEventBus.getDefault().post(new QysSealEvent(2, qysSealLocation));
                        }

                        @Override
                        public void faile(JSONObject json) {
                            QysSealLocation qysSealLocation = new QysSealLocation(QysLocationType.GCJ02, 0D, 0D, "");
                            qysSealLocation.setCity("");
                            qysSealLocation.setCityCode("");
                            qysSealLocation.setDistrict("");
                            qysSealLocation.setProvince("");
                            qysSealLocation.setRadius(0);
                            QysSealEventBus.getDefault().post(new QysSealEvent(2, qysSealLocation));
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one. It is notified once, from
     * onDestroy.
     */
    public void setonDestroyCallBack(OnDestroyCallBack destroyCallBack) {
        this.mOnDestroyCallBack = destroyCallBack;
    }

    public interface OnDestroyCallBack {
        void onDestroy();
    }
}
