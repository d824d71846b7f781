package com.lorsalia.sdk.net.model;

import java.io.Serializable;

/**
 * The use authorisation of a seal application: its id, total and remaining uses, and whether the
 * use is monitored (each press is reviewed from a photo first).
 */
public class SealUseAuthBean implements Serializable {

    private String id;
    private int count;
    private int leftCount;
    private boolean monitorSealUse;
    private boolean unlimited;
    private boolean autoLock;
    private boolean encrypt;
    private boolean allowReshoot;
    private String ydaSealApplyId;

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public boolean isMonitorSealUse() {
        return monitorSealUse;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public boolean isAutoLock() {
        return autoLock;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isAllowReshoot() {
        return allowReshoot;
    }

    public String getYdaSealApplyId() {
        return ydaSealApplyId;
    }
}
