package tools;

import com.zalmevel.app.util.log.AppLog;

/**
 * Log output of the mobile certificate module.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        AppLog.i(tag, msg);
    }
}
