package com.zalmevel.app.util.sangforvpn;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The VPN client: set up, sign in (with a login screen or with given credentials), sign out.
 */
public interface VPNApi {

    void initVPN(FragmentActivity activity);

    void logoutVPN(FragmentActivity activity);

    /**
     * Opens the VPN login screen; a "requestCode" in the bundle starts it for a result.
     */
    void openVPNLoginAcitivity(FragmentActivity activity, Bundle bundle);

    void loginVPN(FragmentActivity activity, VPNLoginResult listener, String loginUrl, String vpnUser, String vpnPwd);

    /**
     * Signs in again, with the saved ticket when there is one, else with the credentials.
     */
    void reLoginVPN(FragmentActivity activity, VPNLoginResult listener, String loginUrl, String vpnUser, String vpnPwd);

    /**
     * @return whether the VPN is signed in
     */
    boolean getAuthState(FragmentActivity activity);
}
