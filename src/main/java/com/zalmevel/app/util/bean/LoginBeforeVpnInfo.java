package com.zalmevel.app.util.bean;

/**
 * VPN part of the pre-login configuration, and the login page address.
 */
public class LoginBeforeVpnInfo {
    private String loginUrl;
    /** "1": sign out of the VPN at logout. */
    private String vpnLogout;

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getVpnLogout() {
        return vpnLogout;
    }
}
