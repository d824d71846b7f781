package com.zalmevel.app.imlib.constant;

/**
 * State of the connection to the IM server.
 */
public enum ConnectionStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
