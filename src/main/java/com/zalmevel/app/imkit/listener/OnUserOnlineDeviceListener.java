package com.zalmevel.app.imkit.listener;

/**
 * 用于更新用户在线类型更新
 */
public interface OnUserOnlineDeviceListener {

    /**
     * @param isOnline true 在线 false 离线
     */
    void onlineDeviceChange(boolean isOnline);
}
