package com.lorsalia.sdk.net.model;

/**
 * Exceptions of a seal use reported to the server.
 */
public enum QysExpType {
    /** The seal was moved while locked. */
    SEAL_MOVE,
    /** The Bluetooth connection dropped during use. */
    BLUETOOTH_DISCONN
}
