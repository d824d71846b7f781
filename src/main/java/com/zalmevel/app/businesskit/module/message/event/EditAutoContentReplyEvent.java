package com.zalmevel.app.businesskit.module.message.event;

/**
 * Posted when the auto-reply content is edited; isShowDialog tells whether the chat page shows the
 * reply dialog.
 */
public class EditAutoContentReplyEvent {
    public boolean isShowDialog;

    public EditAutoContentReplyEvent(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
    }
}
