package com.zalmevel.app.util.permission;

/**
 * Result of a runtime permission request.
 */
public interface PermissionCallBack {

    /**
     * Every requested permission is granted.
     */
    void onAllGrant();

    /**
     * @param permissions the requested permissions that are still not granted
     */
    void onAtLeastOneDeny(String... permissions);
}
