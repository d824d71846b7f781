package com.zalmevel.app.businesskit.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.model.H5LoginActivityParams;
import com.zalmevel.app.businesskit.util.LoginOutUtil;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.WebViewFragment;
import com.zalmevel.app.web.offlineApp.OfflineAppManager;
import com.zalmevel.app.web.offlineApp.OfflineAppType;
import com.zalmevel.app.web.offlineApp.OpenCallback;

import java.io.Serializable;

/**
 * The login page: the server's H5 login app (base offline app "login") in the app's web view.
 * The page signs in through the JS command "login". Query parameters tell the page how it was
 * opened: autoLogin / schemeData (single login from another app), logoutType (why the user was
 * logged out), fromAccountManage (adding an account).
 */
public class H5LoginActivity extends BaseActivity {

    private static final String TAG = "H5LoginActivity";

    private static final String EXTRA_PARAMS = "EXTRA_H5_LOGIN_PARAMS";
    private static final String EXTRA_LOGOUT_TYPE = "EXTRA_LOGOUT_TYPE";
    private static final String EXTRA_FROM_ACCOUNT_MANAGE = "IS_FROM_ACCOUNT_MANAGE";
    private static final String FRAGMENT_TAG = "h5_login";

    private TextView errorView;

    /**
     * Opens the login page, unless a user is signed in (then the main screen is the way on).
     */
    public static void openLoginApp(Activity activity) {
        if (LoginClient.hasLogin() && !LoginClient.isForceLogout()) {
            AppLog.i(TAG, "signed in, no login page");
            return;
        }
        start(activity, null, null, false, false);
    }

    /**
     * Opens the login page after a logout: the session is over and the other screens close.
     */
    public static void openLoginApp(Activity activity, LoginOutUtil.LogoutType logoutType) {
        start(activity, null, logoutType, false, true);
    }

    /**
     * Opens the login page for a single login handed over by another app.
     */
    public static void openLoginApp(Activity activity, H5LoginActivityParams params) {
        start(activity, params, null, false, false);
    }

    /**
     * @param removeLast          whether the calling screen closes
     * @param isFromAccountManage whether the page adds an account (back returns to the caller)
     */
    public static void openLoginApp(Activity activity, boolean removeLast, LoginOutUtil.LogoutType logoutType,
                                    boolean isFromAccountManage) {
        start(activity, null, logoutType, isFromAccountManage, !isFromAccountManage);
        if (removeLast && activity != null) {
            activity.finish();
        }
    }

    private static void start(Activity activity, H5LoginActivityParams params, LoginOutUtil.LogoutType logoutType,
                              boolean isFromAccountManage, boolean endSession) {
        if (activity == null) {
            activity = AppActivityManager.getInstance().getCurrentActivity();
        }
        if (activity == null) {
            return;
        }
        if (endSession) {
            LoginClient.saveHasLogin(false);
        }
        Intent intent = new Intent(activity, H5LoginActivity.class);
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, params);
        }
        if (logoutType != null) {
            intent.putExtra(EXTRA_LOGOUT_TYPE, logoutType);
        }
        intent.putExtra(EXTRA_FROM_ACCOUNT_MANAGE, isFromAccountManage);
        if (endSession) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.businesskit_activity_h5_login;
    }

    @Override
    protected boolean needTopBar() {
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        errorView = findViewById(R.id.h5_login_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            loadLoginPage();
        }
    }

    private void loadLoginPage() {
        errorView.setVisibility(View.GONE);
        OfflineAppManager.getInstance().openBaseApp(OfflineAppType.login, new OpenCallback() {
            @Override
            public void onSuccess(String url) {
                if (isFinishing()) {
                    return;
                }
                WebViewFragment fragment = WebViewFragment.newInstance(buildUrl(url));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.h5_login_container, fragment, FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }

            @Override
            public void onFail(String msg) {
                AppLog.e(TAG, "login app: " + msg);
                if (!isFinishing()) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Serializable params = getIntent().getSerializableExtra(EXTRA_PARAMS);
        if (params instanceof H5LoginActivityParams) {
            H5LoginActivityParams loginParams = (H5LoginActivityParams) params;
            if (loginParams.isAutoLogin()) {
                builder.appendQueryParameter("autoLogin", "1");
            }
            if (!TextUtils.isEmpty(loginParams.getSchemeData())) {
                builder.appendQueryParameter("schemeData", loginParams.getSchemeData());
            }
        }
        Serializable logoutType = getIntent().getSerializableExtra(EXTRA_LOGOUT_TYPE);
        if (logoutType instanceof Enum) {
            builder.appendQueryParameter("logoutType", ((Enum<?>) logoutType).name());
        }
        if (getIntent().getBooleanExtra(EXTRA_FROM_ACCOUNT_MANAGE, false)) {
            builder.appendQueryParameter("fromAccountManage", "1");
        }
        return builder.build().toString();
    }

    /**
     * Loads the login page again (after a failed login or a failed load).
     */
    public void reload() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof WebViewFragment && ((WebViewFragment) fragment).getWebView() != null) {
            ((WebViewFragment) fragment).getWebView().reload();
        } else {
            loadLoginPage();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof WebViewFragment) {
            WebViewFragment web = (WebViewFragment) fragment;
            if (web.getWebView() != null && web.getWebView().canGoBack()) {
                web.getWebView().goBack();
                return;
            }
        }
        if (getIntent().getBooleanExtra(EXTRA_FROM_ACCOUNT_MANAGE, false)) {
            super.onBackPressed();
        } else {
            // Nothing lies behind the login page: the app goes to the background.
            moveTaskToBack(true);
        }
    }
}
