/*
 * Writes the call module's debug and error logs under one tag, formatting their arguments, and
 * turns member lists and the engine's audio-route, video-state and video-reason codes into
 * readable strings for those messages.
 */
package com.zalmevel.app.callkit.utils;

import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.log.AppLog;

import java.util.List;
import java.util.Locale;

/**
 * Log of the call module, with readable names for the engine's codes.
 */
public class ChatLogger {
    private static final String TAG = "CallKit";

    private static String format(String msg, Object... args) {
        // Without arguments the message is written as it is, so a literal '%' in a plain message
        // is never parsed as a format.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            // Locale.US keeps digits and decimal marks the same on every device language; a
            // pattern that does not fit its arguments falls back to the raw pattern instead of
            // throwing.
            return String.format(Locale.US, msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    public static void log(String msg, Object... args) {
        AppLog.d(TAG, format(msg, args));
    }

    public static void loge(String msg, Object... args) {
        AppLog.e(TAG, format(msg, args));
    }

    public static String getMemberListDisplay(List<? extends User> list) {
        if (list == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            User user = list.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            // Each entry is the display name directly followed by the user's toString with no
            // separator; an empty name leaves only the toString.
            sb.append(MeetingHelper.getUserName(user)).append(user);
        }
        return sb.append("]").toString();
    }

    public static String getAudioRouteDisplay(int routing) {
        switch (routing) {
            case 0:
                return "headset";
            case 1:
                return "earpiece";
            case 2:
                return "headset without mic";
            case 3:
                return "speakerphone";
            case 4:
                return "loudspeaker";
            case 5:
                return "bluetooth headset";
            default:
                // Unknown codes keep the number, e.g. 9 gives "default(9)"; the other two mappers
                // do the same with "unknown(...)".
                return "default(" + routing + ")";
        }
    }

    public static String getVideoStateDisplay(int state) {
        switch (state) {
            case 0:
                return "stopped";
            case 1:
                return "starting";
            case 2:
                return "decoding";
            case 3:
                return "frozen";
            case 4:
                return "failed";
            default:
                return "unknown(" + state + ")";
        }
    }

    public static String getVideoReasonDisplay(int reason) {
        switch (reason) {
            case 0:
                return "internal";
            case 1:
                return "network congestion";
            case 2:
                return "network recovery";
            case 3:
                return "local muted";
            case 4:
                return "local unmuted";
            case 5:
                return "remote muted";
            case 6:
                return "remote unmuted";
            case 7:
                return "remote offline";
            default:
                return "unknown(" + reason + ")";
        }
    }
}
