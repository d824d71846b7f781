/*
 * Routes requests to open web content to AppLandModeManager. Each entry point builds the Bundle it
 * needs from a parsed offline app, an offline app type, a plain URL, or a URL with a title.
 * Offline apps are validated first and may be sent to an applink module instead of a web view.
 * Card apps are opened only after OfflineAppManager resolves their package to a URL.
 */
package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.imlib.utils.NumberUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.web.offlineApp.OfflineApp;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;
import com.zalmevel.app.web.offlineApp.OfflineAppType;
import com.zalmevel.app.web.offlineApp.OpenCallback;
import com.zalmevel.app.web.utils.AppLinkUtils;

import org.json.JSONObject;

public final class OfflineAppHelper {
    /**
     * Parses the JSON into an OfflineApp and applies the same validation and applink routing as
     * the overload below.
     */
    public static void openWebView(Activity activity, JSONObject jsonObject) {
        openWebView(activity, OfflineApp.build(jsonObject));
    }

    /**
     * An app that passes checkOfflineApp, has an applink-scheme link and is opened from a
     * FragmentActivity goes to gotoModule and returns. If that check throws, the app falls back to
     * the web view. An app that fails validation only shows a toast.
     */
    public static void openWebView(Activity activity, OfflineApp offlineApp) {
        if (OfflineApp.checkOfflineApp(offlineApp)) {
            try {
                if (AppLinkUtils.getDefault().isApplinkScheme(offlineApp.getLink_url()) && activity instanceof FragmentActivity) {
                    AppLinkUtils.getDefault().gotoModule(offlineApp.getLink_url(), (FragmentActivity) activity);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("offline_app", offlineApp);
            AppLandModeManager.getInstance().startWebViewFragment(activity, bundle);
        } else {
            AppToast.info(LanguageUtil.getTextFromId("208446", "离线数据错误"));
        }
    }

    public static void openWebView(Activity activity, Bundle bundle) {
        AppLandModeManager.getInstance().startWebViewFragment(activity, bundle);
    }

    public static void openWebView(Activity activity, OfflineAppType type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("offlineAppType", type);
        AppLandModeManager.getInstance().startWebViewFragment(activity, bundle);
    }

    public static void openWebView(Activity activity, String url) {
        AppLog.i("openWebViewTest", url);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        AppLandModeManager.getInstance().startWebViewFragment(activity, bundle);
    }

    /**
     * IS_USER_OUT_TITLE is set to true together with the supplied title.
     */
    public static void openWebView(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("IS_USER_OUT_TITLE", true);
        AppLandModeManager.getInstance().startWebViewFragment(activity, bundle);
    }

    /**
     * The package string is parsed as a long, with 0 on failure, and must exceed 20000. For
     * example, "20001" opens the card, while "abc" or "20000" does nothing. On success the
     * resolved URL opens in the web view container with the cid and both flags. A failure is
     * ignored.
     */
    public static void openCard(final String cid, String pkg, final Activity activity) {
        if (NumberUtils.toLong(pkg, 0) > 20000) {
            OfflineAppManager.getInstance().openCardApp(pkg, new OpenCallback() {
                @Override
                public void onSuccess(String result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", result);
                    bundle.putString("user_cid", cid);
                    bundle.putBoolean("OPEN_EMPLOYEE_KEY", true);
                    bundle.putBoolean("offlineApp", true);
                    AppLandModeManager.getInstance().startWebViewContainerFragment(activity, bundle);
                }

                @Override
                public void onFail(String msg) {

                }
            });
        }
    }
}
