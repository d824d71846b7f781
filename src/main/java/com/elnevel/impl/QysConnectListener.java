/*
 * Reports whether connecting to a key worked, with a message on failure.
 */
package com.elnevel.impl;

public interface QysConnectListener {

    void onConnected();

    void onConnectFaild(String msg);
}
