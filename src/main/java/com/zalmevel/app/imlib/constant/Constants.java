package com.zalmevel.app.imlib.constant;

/**
 * Message-module settings that the server configuration fills in at run time.
 */
public class Constants {

    /** Whether read receipts are shown; switched by the chat configuration. */
    public static boolean readStateOpen = true;

    /** How long after sending a message may be revoked, in ms; negative means no limit. */
    public static long REVOKE_LIMIT = 2 * 60 * 1000L;

    /** How long after revoking a message it may be re-edited, in ms. */
    public static long REVOKE_EDIT_LIMIT = 5 * 60 * 1000L;

    private Constants() {
    }
}
