package com.zalmevel.app.util.log.printer;

/**
 * Writes one log line somewhere.
 */
public interface Printer {

    /**
     * @param logLevel one of android.util.Log's priorities (VERBOSE..ASSERT)
     */
    void println(int logLevel, String tag, String msg);
}
