/*
 * A serialisable record of one crash, filled field by field through setters and rendered by
 * toReport into the multi-line text used both for the crash file and the crash page.
 */
package com.zalmevel.app.util.crash.domain;

import java.io.Serializable;

/**
 * An uncaught crash: where it happened and its stack trace.
 */
public class CrashModel implements Serializable {
    /**
     * Fixed so a model serialised into an intent extra reads back as the same class version.
     */
    private static final long serialVersionUID = 1L;

    private String threadName;
    private String exceptionType;
    private String exceptionMsg;
    private String className;
    private String methodName;
    /**
     * Stays 0 when the root cause has no stack frames; a frame can also carry negative values,
     * which StackTraceElement uses for unknown or native lines.
     */
    private int lineNumber;
    private String stackTrace;
    /**
     * Milliseconds since the epoch, as set from System.currentTimeMillis; toReport prints the raw
     * number.
     */
    private long time;
    private String device;
    private String versionName;

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /** Text shown on the crash page and written to the crash log. */
    public String toReport() {
        return "time: " + time + "\nversion: " + versionName + "\ndevice: " + device
                + "\nthread: " + threadName + "\nexception: " + exceptionType + ": " + exceptionMsg
                + "\nat: " + className + "." + methodName + "(" + lineNumber + ")\n\n" + stackTrace;
    }
}
