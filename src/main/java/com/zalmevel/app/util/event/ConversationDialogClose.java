package com.zalmevel.app.util.event;

/**
 * EventBus event: the conversation shown as a dialog is to be closed.
 */
public class ConversationDialogClose {
}
