package com.zalmevel.app.util.bean;

/**
 * Server settings of the carrier one-tap login.
 */
public class QuickLoginBean {
    /** 1: one-tap login is on. */
    private int enable;
    /** "1": open the login page in full screen, otherwise as a popup. */
    private String opentype;
    private String popout;
    /** App id of the one-tap login SDK. */
    private String yjdlai;
    /** App key of the one-tap login SDK. */
    private String yjdlak;

    public int getEnable() {
        return enable;
    }

    public String getOpentype() {
        return opentype;
    }

    public String getPopout() {
        return popout;
    }

    public String getYjdlai() {
        return yjdlai;
    }

    public String getYjdlak() {
        return yjdlak;
    }
}
