package com.zalmevel.app.imlib.sdk.param;

/**
 * Content and push texts of a strong-remind message.
 */
public class RemindDataValue {

    public String content;
    public RemindPush push;
}
