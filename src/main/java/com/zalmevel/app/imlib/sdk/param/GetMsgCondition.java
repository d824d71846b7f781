/*
 * Plain holder of two string bounds with getters and setters; neither is checked, so either may be
 * null or empty.
 */
package com.zalmevel.app.imlib.sdk.param;

/**
 * Message id range of a history request.
 */
public class GetMsgCondition {

    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

}
