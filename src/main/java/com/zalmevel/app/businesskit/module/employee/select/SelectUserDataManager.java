package com.zalmevel.app.businesskit.module.employee.select;

import com.zalmevel.app.businesskit.module.employee.select.bean.SelectUserExtraData;

/**
 * Keeps the extra settings of the member picker for a running audio/video call, so that a later
 * "add member" from the call screen opens the picker the same way. Cleared when the call ends.
 */
public class SelectUserDataManager {
    private volatile SelectUserExtraData extraDataByVideoCall;

    private SelectUserDataManager() {
    }

    private static class Holder {
        private static final SelectUserDataManager INSTANCE = new SelectUserDataManager();
    }

    public static SelectUserDataManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setExtraDataByVideoCall(SelectUserExtraData extraData) {
        this.extraDataByVideoCall = extraData;
    }

    /** The settings of the running call, or null when none were kept. */
    public SelectUserExtraData getExtraDataByVideoCall() {
        return extraDataByVideoCall;
    }

    public void clearExtraDataByVideoCall() {
        this.extraDataByVideoCall = null;
    }
}
