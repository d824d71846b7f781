package com.zalmevel.app.imlib.utils;

import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.util.language.LanguageUtil;

/**
 * Short names of message kinds, as shown in place of the content ("[Image]", ...).
 */
public class MsgTypeS {

    private MsgTypeS() {
    }

    /** The newest message kind this client has (27, burn after reading); higher kinds came with later versions. */
    private static final int NEWEST_KNOWN_TYPE = 27;

    /** Whether the client knows the message's kind: false only for a kind numbered above the newest it has. */
    public static boolean isKnownType(Msg msg) {
        String type = msg == null ? null : msg.getType();
        try {
            return type == null || Integer.parseInt(type.trim()) <= NEWEST_KNOWN_TYPE;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public static String getTypeString(Msg msg) {
        String type = msg == null ? "" : msg.getType();
        if (type == null) {
            type = "";
        }
        switch (type) {
            case "2":
                return "[Image]";
            case "3":
                return "[Voice]";
            case "4":
                return "[File]";
            case "5":
                return "[" + LanguageUtil.getTextFromId("41840", "Location") + "]";
            case "7":
                return "[Video]";
            case "17":
            case "21":
                return "[Sticker]";
            case "20":
                return "[" + LanguageUtil.getTextFromId("87574", "Card") + "]";
            case "22":
                return "[Voice call]";
            case "23":
                return "[Video call]";
            case "24":
                return "[Chat history]";
            case "27":
                return "[Burn after reading]";
            default:
                return "[Message]";
        }
    }
}
