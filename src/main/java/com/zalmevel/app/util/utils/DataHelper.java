package com.zalmevel.app.util.utils;

/**
 * In-memory state shared between the start-up flow and the main screen.
 */
public class DataHelper {

    /** Whether content shared into the app is still waiting to be handled. */
    private volatile boolean needDealShare = false;

    private static class Holder {
        private static final DataHelper INSTANCE = new DataHelper();
    }

    public static DataHelper getHelper() {
        return Holder.INSTANCE;
    }

    private DataHelper() {
    }

    public boolean isNeedDealShare() {
        return needDealShare;
    }

    public void setNeedDealShare(boolean needDealShare) {
        this.needDealShare = needDealShare;
    }
}
