/*
 * Holds one theme as the server describes it: colour strings, the top bar text position, the
 * bottom navigation look and an optional list of themed menu icons. Only mainColor has a setter,
 * so every other value stays as it was when the object was filled. Colours stay raw strings, and
 * nothing here parses or checks them.
 */
package com.zalmevel.app.businesslib.module.theme.client.result;

import java.util.List;

/**
 * A theme as the server sends it: colours ("#RRGGBB"), top text position, bottom menu look and its themed icons.
 */
public class ThemeConfigData {
    private String id;
    private String name;
    private String mainColor;
    private String topBgColor;
    private String topTxtColor;
    /**
     * Int settings absent from the reply keep Java's default of 0.
     */
    private int topTxtPosition;
    private String navColorDefault;
    private String navColorSelected;
    private String navBgColor;
    private int navShowTxt;
    private String bubbleColor;
    private int iconType;
    /**
     * Has no initial list, so it stays null when the reply carries no icons; callers must check
     * before iterating.
     */
    private List<ThemedHomeMenuIconData> iconList;
    private int iconStyleDefault;
    private int iconStyleSelected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMainColor() {
        return mainColor;
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    public String getTopBgColor() {
        return topBgColor;
    }

    public String getTopTxtColor() {
        return topTxtColor;
    }

    public int getTopTxtPosition() {
        return topTxtPosition;
    }

    public String getNavColorDefault() {
        return navColorDefault;
    }

    public String getNavColorSelected() {
        return navColorSelected;
    }

    public String getNavBgColor() {
        return navBgColor;
    }

    public int getNavShowTxt() {
        return navShowTxt;
    }

    public String getBubbleColor() {
        return bubbleColor;
    }

    public int getIconType() {
        return iconType;
    }

    public List<ThemedHomeMenuIconData> getIconList() {
        return iconList;
    }

    public int getIconStyleDefault() {
        return iconStyleDefault;
    }

    public int getIconStyleSelected() {
        return iconStyleSelected;
    }
}
