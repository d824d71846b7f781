package com.zalmevel.app.callkit.widget.floatwindow;

/**
 * Result of the overlay ("draw over other apps") permission check made when a float window is
 * shown.
 */
public interface PermissionListener {
    void onSuccess();

    void onFail();
}
