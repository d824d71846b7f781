/*
 * Holds one network call as a HAR entry. HarManager turns each entry into a JSON tree with
 * GsonUtil's Gson and adds it to the day's entries array.
 */
package com.zalmevel.app.util.har;

/**
 * One network call in HAR 1.2 form (startedDateTime ISO 8601, time in ms).
 */
public class HarEntryModel {
    /**
     * Kept as text rather than a Date, so the ISO 8601 string goes into the file exactly as it was
     * set.
     */
    private String startedDateTime;
    private long time;
    private HarRequest request;
    private HarResponse response;

    public String getStartedDateTime() {
        return startedDateTime;
    }

    public void setStartedDateTime(String startedDateTime) {
        this.startedDateTime = startedDateTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public HarRequest getRequest() {
        return request;
    }

    public void setRequest(HarRequest request) {
        this.request = request;
    }

    public HarResponse getResponse() {
        return response;
    }

    public void setResponse(HarResponse response) {
        this.response = response;
    }
}
