package com.zalmevel.app.util;

import android.app.Application;

import com.zalmevel.app.util.log.AppLog;

/**
 * 代码Utils统一管理
 * 调用方式：UtilContext.getApp()
 */

public class UtilContext {
    /**
     * Holds a single Application for the whole process; it stays null until init is called with a
     * non-null app.
     */
    private static Application sApp;

    private UtilContext() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Init utils.
     * <p>Init it in the class of Application.</p>
     *
     * @param app application
     */
    public static void init(Application app) {
        // A null app is logged and ignored, so any instance set earlier is kept.
        if (app == null) {
            AppLog.e("Utils", "app is null.");
            return;
        }
        if (sApp == null) {
            sApp = app;
            return;
        }
        if (sApp.equals(app)) {
            return;
        }
        // A different instance replaces the current one, so the last non-null app passed in wins.
        sApp = app;
    }

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApp() {
        return sApp;
    }
}
