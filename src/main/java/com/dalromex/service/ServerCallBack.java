package com.dalromex.service;

/**
 * State of the binding to the system call service after a call was reported.
 */
public interface ServerCallBack {

    /** The service is bound and the call was handed to it. */
    void onServerReady();

    /** The bind was requested; onServerReady or onServerFail follows. */
    void onServerConnecting();

    /** The service could not be bound or the binding went away. */
    void onServerFail();
}
