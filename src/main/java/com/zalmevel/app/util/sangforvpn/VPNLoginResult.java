package com.zalmevel.app.util.sangforvpn;

/**
 * Outcome of a VPN sign-in. Cancel and logout are optional to handle.
 */
public interface VPNLoginResult {

    void afterVPNLoginSuccess(String result);

    void afterVPNLoginFailed(String errMsg);

    default void afterVPNLoginCancel() {
    }

    default void afterVPNLogoutSuccess() {
    }
}
