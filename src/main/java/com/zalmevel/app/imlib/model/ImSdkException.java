package com.zalmevel.app.imlib.model;

/**
 * An IM error carried through Rx chains; holds the error code of the failed request.
 */
public class ImSdkException extends RuntimeException {

    private final int errorCode;

    public ImSdkException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
