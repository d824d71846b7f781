package com.zalmevel.app.businesskit.module.employee.select.bean;

import com.zalmevel.app.imlib.domain.ChatTarget;

/**
 * Extra settings of one user selection: open the bundled (local) H5 picker instead of the server
 * one, and the chat the selection is made for.
 */
public class SelectUserExtraData {
    public boolean isLocalH5;
    public ChatTarget chatTarget;
}
