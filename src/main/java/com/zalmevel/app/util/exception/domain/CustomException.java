/*
 * A failure reported by the server, with its code and message set through setters. getMessage
 * returns errorMsg, so generic Throwable handling and logging show the server's text.
 */
package com.zalmevel.app.util.exception.domain;

/**
 * A failure reported by the server: its code and message.
 */
public class CustomException extends Exception {
    private String errorCode;
    private String errorMsg;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String getMessage() {
        return errorMsg;
    }
}
