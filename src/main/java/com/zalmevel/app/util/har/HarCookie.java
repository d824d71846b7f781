package com.zalmevel.app.util.har;

/**
 * A cookie of a HAR request or response.
 */
public class HarCookie {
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
