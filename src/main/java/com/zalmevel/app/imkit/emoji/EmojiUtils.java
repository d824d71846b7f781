package com.zalmevel.app.imkit.emoji;

import android.text.TextUtils;

import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.util.utils.ParcelUtil;

/**
 * Emoji handling of message text.
 */
public class EmojiUtils {

    private EmojiUtils() {
    }

    /** Code point (hex) of a named emoji such as ":ok_hand:"; "" when the name is unknown. */
    public static String getEmojiHex(String name) {
        if (":ok_hand:".equals(name)) {
            return "1f44c";
        }
        return "";
    }

    /** The user selected part of the text and the selection is emoji only. */
    public static boolean isAllEmojiSelectText(UIMessage message) {
        if (message == null || TextUtils.isEmpty(message.selectString)) {
            return false;
        }
        String text = message.selectString;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (!isEmojiCodePoint(cp) && !Character.isWhitespace(cp)) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    /**
     * A copy of the message for a web page: with toEntities, emoji outside the basic plane in the
     * text are written as "&amp;#xHEX;" so the page gets plain text it can render.
     */
    public static UIMessage emojiDataTransformForJsapi(UIMessage message, boolean toEntities) {
        if (message == null) {
            return null;
        }
        UIMessage copy = (UIMessage) ParcelUtil.copy(message);
        if (toEntities) {
            copy.content = encode(copy.content);
            copy.selectString = encode(copy.selectString);
        }
        return copy;
    }

    private static String encode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp) && isEmojiCodePoint(cp)) {
                sb.append("&#x").append(Integer.toHexString(cp).toUpperCase()).append(';');
            } else {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    private static boolean isEmojiCodePoint(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                || cp == 0xFE0F || cp == 0x200D || (cp >= 0x2300 && cp <= 0x23FF);
    }
}
