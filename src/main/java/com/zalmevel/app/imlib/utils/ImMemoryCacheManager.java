/*
 * Process-wide singleton holding one in-memory flag, isLogShareOtherApp. It starts false and lasts
 * only for the life of the process.
 */
package com.zalmevel.app.imlib.utils;

public class ImMemoryCacheManager {
    private static final ImMemoryCacheManager INSTANCE = new ImMemoryCacheManager();

    public static ImMemoryCacheManager getInstance() {
        return INSTANCE;
    }

    private ImMemoryCacheManager() {
    }

    private boolean isLogShareOtherApp = false;

    public void setLogShareOtherApp(boolean logShareOtherApp) {
        isLogShareOtherApp = logShareOtherApp;
    }

    public boolean isLogShareOtherApp() {
        return isLogShareOtherApp;
    }
}
