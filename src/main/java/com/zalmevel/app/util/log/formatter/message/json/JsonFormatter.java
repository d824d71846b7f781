package com.zalmevel.app.util.log.formatter.message.json;

/**
 * Turns a JSON string into the text that is logged.
 */
public interface JsonFormatter {
    String format(String json);
}
