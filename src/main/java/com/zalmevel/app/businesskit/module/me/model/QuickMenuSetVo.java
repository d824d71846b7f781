package com.zalmevel.app.businesskit.module.me.model;

/**
 * One entry of the user's quick menu (launcher shortcuts): its menu id (also the name of its
 * cached icon), sort id (-10 = scan) and title.
 */
public class QuickMenuSetVo {
    private String menuId;
    private int sortId;
    private String title;

    public String getMenuId() {
        return menuId;
    }

    public int getSortId() {
        return sortId;
    }

    public String getTitle() {
        return title;
    }
}
