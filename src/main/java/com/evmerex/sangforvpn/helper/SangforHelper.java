package com.evmerex.sangforvpn.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.sangforvpn.VPNLoginResult;

/**
 * Sign-in to the customer's Sangfor VPN gateway. The tunnel itself is the vendor SDK's device
 * service, which is not part of this build: every sign-in is answered as failed with the reason,
 * the auth state stays "not signed in", and logout only clears the local state.
 */
public class SangforHelper {

    private static final String TAG = "SangforHelper";
    public static final String ERR_NOT_AVAILABLE = "Sangfor VPN service is not available on this device";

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
        fail(ERR_NOT_AVAILABLE);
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
        if (listener == null) {
            return;
        }
        if (activity != null) {
            activity.runOnUiThread(() -> listener.afterVPNLoginFailed(msg));
        } else {
            listener.afterVPNLoginFailed(msg);
        }
    }
}
