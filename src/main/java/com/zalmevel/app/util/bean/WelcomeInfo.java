package com.zalmevel.app.util.bean;

/**
 * The splash screen the server configures: background, greeting, duration and skip option.
 */
public class WelcomeInfo {
    /** 2: the splash can not be skipped. */
    private int welcomeSkip;
    /** How long the splash shows, in seconds. */
    private int welcomeTime;
    private String welcomeSpeechTxt;
    private String welcomeSpeechColor;
    private String welcomeBgColor;
    /** Image URL from the server; a local file path once downloaded. */
    private String welcomeBgImg;

    public int getWelcomeSkip() {
        return welcomeSkip;
    }

    public int getWelcomeTime() {
        return welcomeTime;
    }

    public String getWelcomeSpeechTxt() {
        return welcomeSpeechTxt;
    }

    public String getWelcomeSpeechColor() {
        return welcomeSpeechColor;
    }

    public String getWelcomeBgColor() {
        return welcomeBgColor;
    }

    public String getWelcomeBgImg() {
        return welcomeBgImg;
    }

    public void setWelcomeBgImg(String welcomeBgImg) {
        this.welcomeBgImg = welcomeBgImg;
    }
}
