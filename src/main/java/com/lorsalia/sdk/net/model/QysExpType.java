package com.lorsalia.sdk.net.model;

/**
 * Exceptions of a seal use reported to the server.
 */
public enum QysExpType {
    /** The seal was moved while locked. */
    SEAL_MOVE,
    /** The seal was not pressed within its unlock time and locked itself. */
    TIMEOUT,
    /** The Bluetooth connection dropped during use. */
    BLUETOOTH_DISCONN
}
