package com.zalmevel.app.util.callback;

/**
 * A notification without data.
 */
public interface SimpleCallback {

    void onCallback();
}
