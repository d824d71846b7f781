package com.zalmevel.app.util.permission;

import com.zalmevel.app.util.log.AppLog;

import java.util.Arrays;

/**
 * A permission callback for callers that only act once everything is granted: callBack() runs
 * then, and a denial is only logged.
 */
public abstract class AppPermissionCallBack implements PermissionCallBack {

    public abstract void callBack();

    @Override
    public void onAllGrant() {
        callBack();
    }

    @Override
    public void onAtLeastOneDeny(String... permissions) {
        AppLog.i("AppPermissionCallBack", "denied: " + Arrays.toString(permissions));
    }
}
