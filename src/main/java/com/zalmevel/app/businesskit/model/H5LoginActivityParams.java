package com.zalmevel.app.businesskit.model;

import java.io.Serializable;

/**
 * How the H5 login page is opened: log in at once (single login from another app) with the
 * scheme data that app passed.
 */
public class H5LoginActivityParams implements Serializable {
    private boolean autoLogin;
    private String schemeData;

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getSchemeData() {
        return schemeData;
    }

    public void setSchemeData(String schemeData) {
        this.schemeData = schemeData;
    }
}
