/*
 * Receives SDK notifications broadcast by EmSdkCallBackUtils, along with its registration key.
 */
package com.zalmevel.app.emlib.sdk.util;

public interface EmSdkNotificationCallBack {
  void onCallBack(long traceId, String key, int event, String result);
}
