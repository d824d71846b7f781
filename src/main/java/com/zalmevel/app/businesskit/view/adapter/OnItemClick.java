package com.zalmevel.app.businesskit.view.adapter;

import com.zalmevel.app.businesskit.module.main.model.TopBarMenuItem;

/**
 * Click on an entry of the main screen's "+" menu.
 */
public interface OnItemClick {
    void onClickItem(TopBarMenuItem topBarMenuItem);
}
