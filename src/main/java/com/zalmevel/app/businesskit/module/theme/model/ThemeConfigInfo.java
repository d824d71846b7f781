package com.zalmevel.app.businesskit.module.theme.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The app theme as the screens use it (made from the server theme by ThemeMapper). Colours are
 * ARGB ints; 0 means "not configured", and the screens then use their own default colours.
 */
public class ThemeConfigInfo {
    public String id;
    public String name;
    public int primaryColor;
    public int bubbleColor;
    public int topBarColor;
    public int topBarTextColor;
    /** Alignment of the main screen's top bar title, as the server sends it. */
    public int topBarTextGravity;
    public int homeBottomMenuDefaultColor;
    public int homeBottomMenuSelectedColor;
    public int homeBottomMenuBackgroundColor;
    public boolean homeBottomMenuShowText;
    /** Whether the bottom bar shows the theme's own icons (homeBottomMenuThemedIconList). */
    public boolean homeBottomMenuShowThemedIcon;
    public List<ThemedHomeMenuIcon> homeBottomMenuThemedIconList = new ArrayList<>();
    public int homeBottomMenuIconDefaultType;
    public int homeBottomMenuIconSelectedType;
}
