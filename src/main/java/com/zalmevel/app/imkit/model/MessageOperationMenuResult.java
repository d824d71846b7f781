/*
 * Parsed server reply that carries the long-press menu list.
 */
package com.zalmevel.app.imkit.model;

import com.zalmevel.app.imlib.model.MessageOperationMenu;

import java.util.List;

/**
 * Server configuration of the message long-press menu, cached through CacheAPI.
 */
public class MessageOperationMenuResult {
    private int code;
    private boolean status;
    private String msg;
    private List<MessageOperationMenu> data;

    public boolean isSuccess() {
        // Either signal counts: status false with code 200 is still a success. data may be null
        // even then.
        return status || code == 200;
    }

    public List<MessageOperationMenu> getMessageOperationMenuList() {
        return data;
    }

    public void setMessageOperationMenuList(List<MessageOperationMenu> list) {
        this.data = list;
    }
}
