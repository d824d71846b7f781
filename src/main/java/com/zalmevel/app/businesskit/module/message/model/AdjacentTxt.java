package com.zalmevel.app.businesskit.module.message.model;

/**
 * One text message of the context sent with a new FAQ entry: its text and whether the logged-in
 * user sent it. Sent to the server as JSON.
 */
public class AdjacentTxt {
    private String text;
    private boolean fromMe;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }
}
