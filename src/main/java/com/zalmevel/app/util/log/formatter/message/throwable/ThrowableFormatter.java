package com.zalmevel.app.util.log.formatter.message.throwable;

/**
 * Turns a throwable into the text that is logged.
 */
public interface ThrowableFormatter {
    String format(Throwable throwable);
}
