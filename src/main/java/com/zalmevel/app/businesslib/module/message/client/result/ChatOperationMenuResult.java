/*
 * Reply envelope from BaseResult2 whose data is the menu list. Nothing here sorts it, and
 * ChatOperationMenu orders by showOrder.
 */
package com.zalmevel.app.businesslib.module.message.client.result;

import com.zalmevel.app.businesslib.result.BaseResult2;

import java.util.List;

/**
 * Reply with the chat's "more" menu.
 */
public class ChatOperationMenuResult extends BaseResult2 {

    private List<ChatOperationMenu> data;

    public List<ChatOperationMenu> getData() {
        return data;
    }

    public void setData(List<ChatOperationMenu> data) {
        this.data = data;
    }
}
