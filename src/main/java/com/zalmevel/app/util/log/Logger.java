package com.zalmevel.app.util.log;

import android.util.Log;

import com.zalmevel.app.util.log.printer.Printer;

/**
 * Formats a log call (tag, message, throwable) and hands it to the printer when its level passes
 * the configuration. With isDebug false, only warnings and errors are printed.
 */
class Logger {

    private final LogConfiguration configuration;
    private final Printer printer;
    private final boolean isDebug;

    Logger(LogConfiguration configuration, Printer printer, boolean isDebug) {
        this.configuration = configuration;
        this.printer = printer;
        this.isDebug = isDebug;
    }

    void v(String tag, String msg, Throwable throwable) {
        log(tag, Log.VERBOSE, msg, throwable);
    }

    void d(String tag, String msg, Throwable throwable) {
        log(tag, Log.DEBUG, msg, throwable);
    }

    void i(String tag, String msg, Throwable throwable) {
        log(tag, Log.INFO, msg, throwable);
    }

    void w(String tag, String msg, Throwable throwable) {
        log(tag, Log.WARN, msg, throwable);
    }

    void e(String tag, String msg, Throwable throwable) {
        log(tag, Log.ERROR, msg, throwable);
    }

    /** Logs a JSON string, indented by the configured formatter, at debug level. */
    void json(String tag, String json) {
        if (!shouldLog(Log.DEBUG)) {
            return;
        }
        printer.println(Log.DEBUG, tagOf(tag), configuration.jsonFormatter.format(json));
    }

    /**
     * @param type an android.util.Log priority; values outside VERBOSE..ASSERT are printed as
     *             INFO
     */
    void log(String tag, int type, String msg, Throwable throwable) {
        int level = (type < Log.VERBOSE || type > Log.ASSERT) ? Log.INFO : type;
        if (!shouldLog(level)) {
            return;
        }
        StringBuilder sb = new StringBuilder(msg == null ? "null" : msg);
        if (throwable != null) {
            sb.append('\n').append(configuration.throwableFormatter.format(throwable));
        }
        printer.println(level, tagOf(tag), sb.toString());
    }

    private boolean shouldLog(int level) {
        if (printer == null || configuration == null || !configuration.isLoggable(level)) {
            return false;
        }
        return isDebug || level >= Log.WARN;
    }

    private String tagOf(String tag) {
        return tag == null || tag.length() == 0 ? configuration.tag : tag;
    }
}
