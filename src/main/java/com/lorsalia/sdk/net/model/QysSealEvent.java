package com.lorsalia.sdk.net.model;

/**
 * An event on the seal module's bus. Codes: 1 the module asks the host for a location, 2 the
 * host answers with a {@link QysSealLocation} in {@code data}, 3 a Zhangin seal is out of range.
 */
public class QysSealEvent<T> {

    public static final int CODE_REQUEST_LOCATION = 1;
    public static final int CODE_LOCATION = 2;
    public static final int CODE_DEVICE_OUT_OF_RANGE = 3;

    public final int code;
    public final T data;

    public QysSealEvent(int code) {
        this(code, null);
    }

    public QysSealEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
