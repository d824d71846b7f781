package com.zalmevel.app.util;

import android.text.Html;
import android.text.TextUtils;

/**
 * Plain text for notifications: HTML tags and entities of rich messages are turned into text and
 * runs of blank lines and spaces are collapsed.
 */
public class NotificationContentUtils {

    private NotificationContentUtils() {
    }

    public static String getFormatWords(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        String text = content;
        if (text.contains("<") || text.contains("&")) {
            text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
        }
        text = text.replace('\u00a0', ' ').replace("\ufffc", "");
        text = text.replaceAll("[ \\t]+", " ").replaceAll("\\s*\\n\\s*", "\n");
        return text.trim();
    }
}
