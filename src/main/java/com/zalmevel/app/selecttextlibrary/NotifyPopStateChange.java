package com.zalmevel.app.selecttextlibrary;

/**
 * EventBus event telling the text-selection popups to change state, e.g. "dismissAllPopDelayed".
 */
public class NotifyPopStateChange {

    private final String msg;

    public NotifyPopStateChange(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
