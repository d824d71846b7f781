package com.zalmevel.app.businesskit.module.message.model;

import com.zalmevel.app.util.bean.IdentifyEmployee;

import java.util.ArrayList;

/**
 * One team (tenant) the logged-in user belongs to, from getSiblingTenantListApi: the team, the
 * user's employee id in it, its other identities there, and whether it is the current team.
 */
public class SiblingTenant {
    private String cid;
    private String employeeId;
    private String tenantKey;
    private String tenantName;
    private boolean current;
    /** Authentication state of the user in the team, as the server sends it. */
    private String isAuthStatus;
    private ArrayList<IdentifyEmployee> identityEmployee;

    public String getCid() {
        return cid;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public String getTenantName() {
        return tenantName;
    }

    public boolean isCurrent() {
        return current;
    }

    public String getIsAuthStatus() {
        return isAuthStatus;
    }

    public ArrayList<IdentifyEmployee> getIdentityEmployee() {
        return identityEmployee;
    }
}
