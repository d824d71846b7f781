package com.lorsalia.sdk.ui;

/**
 * Told by the monitor panel when the review of a monitored use has passed.
 */
public interface QYSMonitorCallback {

    void startUploadPhoto();
}
