/*
 * Callback interface with one method for each incoming event that may need a notification: chat
 * messages, system messages, dings, user transport payloads and strong reminders.
 */
package com.zalmevel.app.imlib.notification;

import com.zalmevel.app.imlib.callback.result.NotifySendStrongRemindMsgResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UISysMessage;
import com.zalmevel.app.imlib.model.User;

/**
 * Told by the IM library about incoming messages that may need a notification.
 */
public interface MessageNotificationListener {

    /**
     * Receives the prepared content together with the chat target and the UI message itself.
     */
    void onReceiveChatMessage(MessageNotificationContent content, ChatTarget chatTarget, UIMessage uiMessage);

    void onReceiveSystemMessage(MessageNotificationContent content, UISysMessage sysMessage);

    void onReceiveDing(MessageNotificationContent content, UISysMessage sysMessage);

    /**
     * Unlike the other methods, gets no notification content, only the sender and a raw string.
     */
    void onUserTransportReceived(User from, String content);

    void onReceiveStrongRemind(NotifySendStrongRemindMsgResult msg);
}
