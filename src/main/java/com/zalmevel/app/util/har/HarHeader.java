package com.zalmevel.app.util.har;

/**
 * A name/value pair of a HAR request or response (headers, query string).
 */
public class HarHeader {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
