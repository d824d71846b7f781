// Stand-in for the iFlytek MSC speech SDK (Msc.jar), which no public registry serves.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    static final int NO_SPEECH = 10118;
    static final int INVALID_PARAM = 10106;
    static final int UNKNOWN = 20999;

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
        this.description = describe(errorCode);
    }

    public SpeechError(Throwable cause) {
        super(cause);
        this.errorCode = UNKNOWN;
        this.description = String.valueOf(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    @Override
    public String getMessage() {
        return description + " (error code: " + errorCode + ")";
    }

    /**
     * Only three codes get their own text here and all others read "Speech error", where the SDK
     * describes many more.
     */
    private static String describe(int code) {
        switch (code) {
            case 0:
                return "Success";
            case NO_SPEECH:
                return "No speech was heard";
            case INVALID_PARAM:
                return "Invalid parameter";
            default:
                return "Speech error";
        }
    }
}
