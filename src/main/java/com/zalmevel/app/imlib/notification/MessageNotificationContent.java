/*
 * Mutable holder of what one message notification needs, filled through setters after it is
 * constructed with its chat target. It keeps two tap actions, a plain Intent and a PendingIntent.
 * GlideNotification loads the icon URL and falls back to bitmap on failure. It uses intent for the
 * in-app banner and pendingIntent for the tray.
 */
package com.zalmevel.app.imlib.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zalmevel.app.imlib.domain.ChatTarget;

/**
 * What one message notification shows: title, text, sender icon (URL or bitmap) and what a tap
 * opens. type: 1 chat, 2 system/reminder, 3 call; messageType is the message's own type.
 */
public class MessageNotificationContent {

    /**
     * Set only in the constructor and given no setter, so a content object stays tied to one chat
     * target.
     */
    private ChatTarget chatTarget;
    private String msgId;
    private String title;
    private String content;
    private String icon;
    /**
     * Fallback image shown when loading icon fails; it is null unless setBitmap was called.
     */
    private Bitmap bitmap;
    /**
     * Defaults to 1, so content built without setType counts as chat. GlideNotification maps 2 to
     * the reminder category, 3 to call, and any other value, including 1, to msg.
     */
    private int type = 1;
    private int messageType;
    private Intent intent;
    private PendingIntent pendingIntent;

    public MessageNotificationContent(ChatTarget chatTarget) {
        this.chatTarget = chatTarget;
    }

    public ChatTarget getChatTarget() {
        return chatTarget;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
