package com.lorsalia.sdk.net.model;

/**
 * Commands sent to a Zhangin seal.
 */
public enum ZhanginOrderType {
    CONNECT,
    READ_DEVICE_HARD_VERSION,
    READ_POWER,
    OPEN_LONG_PRESS,
    UPDATE_SEAL_NAME,
    /** One guided use; argument: the use type (1 normal, 2 across, 3 remote, 4 handle). */
    USE
}
