package com.zalmevel.app.network.utils;

import okhttp3.Call;

/**
 * A failed request: the call it belongs to, the cause and the request id.
 */
public class NetException extends Exception {
    public final Call call;
    public final int id;

    public NetException(Call call, Exception cause, int id) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.call = call;
        this.id = id;
    }

    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
