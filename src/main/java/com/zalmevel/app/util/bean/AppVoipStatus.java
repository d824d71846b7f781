/*
 * Two public VoIP status flags; forceCancel starts false, since the constructor sets only
 * isForeground.
 */
package com.zalmevel.app.util.bean;

public class AppVoipStatus {

    /**
     * 是否前台
     */
    public boolean isForeground;

    /**
     * 强制退出
     */
    public boolean forceCancel;


    public AppVoipStatus(boolean isForeground) {
        this.isForeground = isForeground;
    }

}
