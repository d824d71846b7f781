package com.zalmevel.app.imkit.model;

import java.io.Serializable;

/**
 * "Sync chat history" option of the member picker: when a group (isSyncGroup = 1, scgid) or a
 * private chat (isSyncSimple = 1, scuid/sccid) is turned into a new group, the last syncCount
 * messages are carried over.
 */
public class SelectChatHistoryParam implements Serializable {
    private int isSyncGroup;
    private int isSyncSimple;
    private int syncCount;
    private String scgid;
    private String scuid;
    private String sccid;

    public int getIsSyncGroup() {
        return isSyncGroup;
    }

    public void setIsSyncGroup(int isSyncGroup) {
        this.isSyncGroup = isSyncGroup;
    }

    public int getIsSyncSimple() {
        return isSyncSimple;
    }

    public void setIsSyncSimple(int isSyncSimple) {
        this.isSyncSimple = isSyncSimple;
    }

    public int getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(int syncCount) {
        this.syncCount = syncCount;
    }

    public String getScgid() {
        return scgid;
    }

    public void setScgid(String scgid) {
        this.scgid = scgid;
    }

    public String getScuid() {
        return scuid;
    }

    public void setScuid(String scuid) {
        this.scuid = scuid;
    }

    public String getSccid() {
        return sccid;
    }

    public void setSccid(String sccid) {
        this.sccid = sccid;
    }
}
