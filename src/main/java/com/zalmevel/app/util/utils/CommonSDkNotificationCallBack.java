/*
 * Callback signature that the CallBackUtils registry stores and returns.
 */
package com.zalmevel.app.util.utils;

public interface CommonSDkNotificationCallBack {
    void onCallBack(long num, String title, int from, String param);
}
