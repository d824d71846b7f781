package com.zalmevel.app.businesskit.module.main.model;

import com.zalmevel.app.web.offlineApp.OfflineApp;

/**
 * One tab of the main screen's bottom bar. A web tab carries the offline app it shows;
 * isHideBottomBar is set when that page asked to hide the bottom bar; func is the tab's function
 * from the configuration (-1 the message tab).
 */
public class HomePageMenuItem {
    public int func;
    public OfflineApp offlineApp;
    public boolean isHideBottomBar;
}
