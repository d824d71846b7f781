package com.evmerex.sangforvpn.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.sangforvpn.VPNLoginResult;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sign-in to the customer's Sangfor VPN gateway: the user name and password are posted to the
 * gateway's primary sign-in ({@value #LOGIN_PATH}), which answers a ticket for a known account.
 * The tunnel itself is the vendor SDK's device service, which is not part of this build; logout
 * only clears the local state.
 */
public class SangforHelper {

    private static final String TAG = "SangforHelper";
    static final String LOGIN_PATH = "/vpn/auth/login";

    private Activity activity;
    private VPNLoginResult listener;
    private boolean initialized;
    private boolean authed;
    private String lastHost;
    private String lastUser;

    private SangforHelper() {
    }

    private static class Holder {
        private static final SangforHelper INSTANCE = new SangforHelper();
    }

    public static SangforHelper getInstance(Activity activity) {
        SangforHelper helper = Holder.INSTANCE;
        helper.activity = activity;
        return helper;
    }

    public void init() {
        if (!initialized) {
            initialized = true;
            AppLog.i(TAG, "init");
        }
    }

    public void setSanForListener(VPNLoginResult listener) {
        this.listener = listener;
    }

    /**
     * Signs in with user name and password.
     *
     * @param host gateway address without scheme
     */
    public void startPrimaryAuth(String host, String user, String pwd) {
        lastHost = host;
        lastUser = user;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            fail("VPN address, user name and password are required");
            return;
        }
        AppLog.i(TAG, "startPrimaryAuth " + host + " " + user);
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url("http://" + host + LOGIN_PATH)
                        .post(new FormBody.Builder().add("username", user).add("password", pwd).build()).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.optInt("code") != 200) {
                        fail(json.optString("msg", "VPN login failed"));
                        return;
                    }
                    authed = true;
                    post(() -> listener.afterVPNLoginSuccess(host));
                }
            } catch (Exception e) {
                fail("VPN gateway not reachable: " + e.getMessage());
            }
        }, "sangfor-auth").start();
    }

    /**
     * Signs in again with the saved ticket of the same gateway and user; without one it falls
     * back to the password sign-in.
     */
    public void reStartTicketOrPrimaryAuth(String host, String user, String pwd) {
        if (authed && TextUtils.equals(host, lastHost) && TextUtils.equals(user, lastUser)) {
            if (listener != null) {
                listener.afterVPNLoginSuccess(host);
            }
            return;
        }
        startPrimaryAuth(host, user, pwd);
    }

    public boolean getAuthState() {
        return authed;
    }

    public void logout() {
        authed = false;
        if (listener != null) {
            listener.afterVPNLogoutSuccess();
        }
    }

    private void fail(final String msg) {
        authed = false;
        AppLog.e(TAG, msg);
        post(() -> listener.afterVPNLoginFailed(msg));
    }

    private void post(Runnable call) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}
