package com.zalmevel.app.businesskit.convenientReply.manager;

import com.zalmevel.app.imlib.WeaverIMClient;
import androidx.fragment.app.DialogFragment;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.notification.MessageNotificationContent;
import com.zalmevel.app.imlib.notification.MessageNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the quick-reply chat dialog (ConversationDialogFragment, kept as a DialogFragment) and the message notifications
 * that arrive meanwhile: while the dialog is open on top, notifications of its own chat are
 * dropped (the user sees those messages) and the others wait until the dialog closes.
 */
public class ConvenientReplyManager {

    private static class SingletonHolder {
        private static final ConvenientReplyManager INSTANCE = new ConvenientReplyManager();
    }

    public static ConvenientReplyManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final List<MessageNotificationContent> pendingNotifications = new ArrayList<>();
    private volatile boolean convenientReplyVisible;
    private volatile boolean convenientReplyOnTop;
    private ChatTarget convenientReplyChatTarget;
    private DialogFragment conversationDialogFragment;
    private DialogFragment replyConversationDialogFragment;

    private ConvenientReplyManager() {
    }

    public boolean isConvenientReplyVisible() {
        return convenientReplyVisible;
    }

    public void setConvenientReplyVisible(boolean visible) {
        convenientReplyVisible = visible;
    }

    public boolean isConvenientReplyOnTop() {
        return convenientReplyOnTop;
    }

    public void setConvenientReplyOnTop(boolean onTop) {
        convenientReplyOnTop = onTop;
    }

    public void setConvenientReplyChatTarget(ChatTarget chatTarget) {
        convenientReplyChatTarget = chatTarget;
    }

    public void setConversationDialogFragment(DialogFragment fragment) {
        conversationDialogFragment = fragment;
    }

    public DialogFragment getConversationDialogFragment() {
        return conversationDialogFragment;
    }

    public void clearConversationDialogFragment() {
        conversationDialogFragment = null;
        convenientReplyChatTarget = null;
    }

    public void setReplyConversationDialogFragment(DialogFragment fragment) {
        replyConversationDialogFragment = fragment;
    }

    public DialogFragment getReplyConversationDialogFragment() {
        return replyConversationDialogFragment;
    }

    public void clearReplyConversationDialogFragment() {
        replyConversationDialogFragment = null;
    }

    /** Shows a message notification now, or keeps it while the quick-reply dialog is on top. */
    public synchronized void addNotification(MessageNotificationContent content) {
        if (content == null) {
            return;
        }
        if (convenientReplyVisible && convenientReplyOnTop) {
            ChatTarget target = content.getChatTarget();
            if (target != null && target.equals(convenientReplyChatTarget)) {
                return;
            }
            pendingNotifications.add(content);
            return;
        }
        MessageNotificationManager.showNewOnlineNotification(WeaverIMClient.getContext(), content);
    }

    /** After the dialog closed: shows the newest notification that waited, drops the rest. */
    public synchronized void checkOrShowNotification() {
        if (convenientReplyVisible || pendingNotifications.isEmpty()) {
            return;
        }
        MessageNotificationContent last = pendingNotifications.get(pendingNotifications.size() - 1);
        pendingNotifications.clear();
        MessageNotificationManager.showNewOnlineNotification(WeaverIMClient.getContext(), last);
    }
}
