// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the error of a
// document operation and the text of each error code.
package com.foxitjj.sdk.common;

/**
 * Carries an integer error code, returned by getLastError, and takes its message from
 * getErrorMessage; codes other than the six constants read "Unknown error (n)".
 */
public class OFDException extends Exception {
    public static final int e_ErrSuccess = 0;
    public static final int e_ErrFile = 1;
    public static final int e_ErrFormat = 2;
    public static final int e_ErrPassword = 3;
    public static final int e_ErrParam = 8;
    public static final int e_ErrSecurityHandler = 18;

    private final int errorCode;

    public OFDException(int errorCode) {
        super(getErrorMessage(errorCode));
        this.errorCode = errorCode;
    }

    public int getLastError() {
        return errorCode;
    }

    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case e_ErrSuccess:
                return "Success";
            case e_ErrFile:
                return "The file could not be found or read";
            case e_ErrFormat:
                return "The file is not a valid PDF or OFD document";
            case e_ErrPassword:
                return "The document is protected by a password";
            case e_ErrParam:
                return "Invalid parameter";
            case e_ErrSecurityHandler:
                return "The document is encrypted with an unsupported security handler";
            default:
                return "Unknown error (" + errorCode + ")";
        }
    }
}
