/*
 * Pretty-prints JSON with org.json: trimmed text starting with "{" or "[" is parsed and written
 * back indented by four spaces. Blank, null or unparsable input returns a note instead of
 * throwing.
 */
package com.zalmevel.app.util.log.formatter.message.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indents JSON objects and arrays by four spaces; other text is returned with a note.
 */
public class DefaultJsonFormatter implements JsonFormatter {

    private static final int JSON_INDENT = 4;

    @Override
    public String format(String json) {
        if (json == null || json.trim().length() == 0) {
            return "Empty/Null json content";
        }
        String trimmed = json.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(JSON_INDENT);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(JSON_INDENT);
            }
        } catch (JSONException e) {
            return "Invalid json: " + json;
        }
        // Text that starts with neither bracket, such as a bare number, is reported as invalid
        // too.
        return "Invalid json: " + json;
    }
}
