package com.zalmevel.app.imlib.callback;

import com.zalmevel.app.imlib.constant.ConnectionStatus;

/**
 * Told when the IM connection moves from one status to another.
 */
public interface ConnectionStatusListener {

    void onChanged(ConnectionStatus oldStatus, ConnectionStatus newStatus);
}
