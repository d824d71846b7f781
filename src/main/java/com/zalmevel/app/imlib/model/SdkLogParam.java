package com.zalmevel.app.imlib.model;

/**
 * Log settings handed to the IM engine at start.
 */
public class SdkLogParam {

    /** Where the engine writes its log (3: console and file). */
    public enum SdkLogLocation {
        Log_ALL(3);

        private final int value;

        SdkLogLocation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Lowest level the engine logs (0 verbose ... 3 warn). */
    public enum SdkLogLevel {
        Level_Verbose(0),
        Level_Warn(3);

        private final int value;

        SdkLogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
