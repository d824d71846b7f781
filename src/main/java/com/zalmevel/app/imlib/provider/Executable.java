package com.zalmevel.app.imlib.provider;

/**
 * A unit of work run by the IM library's task executor.
 */
public interface Executable {

    void run() throws Exception;
}
