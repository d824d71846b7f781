/*
 * Holds the logging settings that Logger reads: the lowest level printed, the fallback tag and the
 * two formatters. The nested Builder collects values, and build() fills in a default formatter for
 * any left unset and resets a null or empty tag to "AppLog". Only then does it copy the fields
 * into the final, unchangeable configuration.
 */
package com.zalmevel.app.util.log;

import com.zalmevel.app.util.log.formatter.message.json.DefaultJsonFormatter;
import com.zalmevel.app.util.log.formatter.message.json.JsonFormatter;
import com.zalmevel.app.util.log.formatter.message.throwable.DefaultThrowableFormatter;
import com.zalmevel.app.util.log.formatter.message.throwable.ThrowableFormatter;

/**
 * Settings of {@link AppLog}: the lowest level that is printed, the default tag and the formatters.
 */
public class LogConfiguration {

    public final int logLevel;
    public final String tag;
    public final ThrowableFormatter throwableFormatter;
    public final JsonFormatter jsonFormatter;

    /**
     * build() calls this after filling in the defaults, so a configuration made there never has a
     * null formatter or an empty tag.
     */
    LogConfiguration(Builder builder) {
        logLevel = builder.logLevel;
        tag = builder.tag;
        throwableFormatter = builder.throwableFormatter;
        jsonFormatter = builder.jsonFormatter;
    }

    /** Whether a message of this level is printed. */
    boolean isLoggable(int level) {
        // With the default Integer.MIN_VALUE every level passes; with logLevel set to Log.WARN
        // (5), a Log.DEBUG (3) message is rejected.
        return level >= logLevel;
    }

    public static class Builder {
        private static final String DEFAULT_TAG = "AppLog";

        /**
         * The smallest int, so isLoggable accepts every priority until logLevel() is called.
         */
        private int logLevel = Integer.MIN_VALUE;
        private String tag = DEFAULT_TAG;
        private ThrowableFormatter throwableFormatter;
        private JsonFormatter jsonFormatter;

        public Builder() {
        }

        /** Lowest android.util.Log priority that is printed; Integer.MIN_VALUE prints everything. */
        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder throwableFormatter(ThrowableFormatter throwableFormatter) {
            this.throwableFormatter = throwableFormatter;
            return this;
        }

        public Builder jsonFormatter(JsonFormatter jsonFormatter) {
            this.jsonFormatter = jsonFormatter;
            return this;
        }

        public LogConfiguration build() {
            if (throwableFormatter == null) {
                throwableFormatter = new DefaultThrowableFormatter();
            }
            if (jsonFormatter == null) {
                jsonFormatter = new DefaultJsonFormatter();
            }
            // An empty tag is reset too, because Logger uses this tag whenever a call passes a
            // null or empty one.
            if (tag == null || tag.length() == 0) {
                tag = DEFAULT_TAG;
            }
            return new LogConfiguration(this);
        }
    }
}
