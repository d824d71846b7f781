/*
 * Implements the VPN interface by passing each call to a helper object fetched per activity, or by
 * launching the login screen. Login, re-login and auth-state calls all run init on that helper
 * before using it. The two login paths also register the result listener and strip the URL scheme
 * before starting authentication.
 */
package com.evmerex.sangforvpn.api;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evmerex.sangforvpn.activity.SanForVPNLoginActivity;
import com.evmerex.sangforvpn.helper.SangforHelper;
import com.zalmevel.app.util.sangforvpn.VPNApi;
import com.zalmevel.app.util.sangforvpn.VPNLoginResult;

public class SangforVPNApi implements VPNApi {
    @Override
    public void initVPN(FragmentActivity activity) {
        SangforHelper.getInstance(activity).init();
    }

    @Override
    public void logoutVPN(FragmentActivity activity) {
        SangforHelper.getInstance(activity).logout();
    }

    @Override
    public void openVPNLoginAcitivity(FragmentActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SanForVPNLoginActivity.class);
        // A requestCode of 0 means no result is expected. A bundle without the key also gives 0
        // from getInt, so the screen opens with a plain startActivity. A bundle holding 5 uses
        // startActivityForResult with 5.
        int requestCode = 0;
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
            requestCode = bundle.getInt("requestCode");
        }
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void loginVPN(FragmentActivity activity, VPNLoginResult listener, String loginUrl, String vpnUser, String vpnPwd) {
        SangforHelper vpn = SangforHelper.getInstance(activity);
        vpn.init();
        vpn.setSanForListener(listener);
        vpn.startPrimaryAuth(loginUrl.replaceFirst("^https?://", ""), vpnUser, vpnPwd);
    }

    @Override
    public void reLoginVPN(FragmentActivity activity, VPNLoginResult listener, String loginUrl, String vpnUser, String vpnPwd) {
        SangforHelper vpn = SangforHelper.getInstance(activity);
        vpn.init();
        vpn.setSanForListener(listener);
        // Same init, listener, auth order as loginVPN; only the authentication entry point
        // differs.
        vpn.reStartTicketOrPrimaryAuth(loginUrl.replaceFirst("^https?://", ""), vpnUser, vpnPwd);
    }

    @Override
    public boolean getAuthState(FragmentActivity activity) {
        SangforHelper vpn = SangforHelper.getInstance(activity);
        vpn.init();
        return vpn.getAuthState();
    }
}
