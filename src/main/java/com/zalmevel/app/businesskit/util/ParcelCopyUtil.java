package com.zalmevel.app.businesskit.util;

import android.text.TextUtils;

import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.utils.MessageCreator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Copies of messages made for forwarding, watching and to-dos: a message turned into a text
 * message with other text (a selection, a translation), and the copies handed to the to-do page
 * under their new ids.
 */
public class ParcelCopyUtil {

    private final Map<String, UIMessage> todoMessages = new ConcurrentHashMap<>();

    private ParcelCopyUtil() {
    }

    public static ParcelCopyUtil getIntance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Turns the message (a copy the caller owns) into a text message with the text: its body is
     * rebuilt, isChangeId gives it a new client id, isChangeTimeFmt stamps it with the current
     * time.
     */
    public static UIMessage tranformMsgTxt(UIMessage message, String text, boolean isChangeId, boolean isChangeTimeFmt) {
        if (message == null) {
            return null;
        }
        String content = text == null ? "" : text;
        message.messageType = 1;
        message.content = content;
        message.selectString = content;
        if (isChangeId) {
            message.id = MessageCreator.newCliMsgId();
        }
        if (isChangeTimeFmt) {
            message.time = System.currentTimeMillis();
        }
        if (message.message != null) {
            Message body = MessageCreator.getInstance().createMsg(message.id,
                    ChatTarget.getSingleMsgTarget(message.message.getTo_cid(), message.message.getTo_uid()),
                    MsgObject.getTextObject(content));
            message.message.setKind(body.getKind());
            message.message.setMsg(body.getMsg());
            message.message.setMsgO(body.getMsgO());
            if (isChangeId) {
                message.message.setCli_msgid(message.id);
            }
            if (isChangeTimeFmt) {
                message.message.setMsgtime(message.time);
            }
        }
        return message;
    }

    /** Keeps the copy for the to-do page, which looks it up by its id. */
    public void saveTodoMessage(String id, UIMessage message) {
        if (!TextUtils.isEmpty(id) && message != null) {
            todoMessages.put(id, message);
        }
    }

    public UIMessage getTodoMessage(String id) {
        return id == null ? null : todoMessages.get(id);
    }

    private static class SingletonHolder {
        private static final ParcelCopyUtil INSTANCE = new ParcelCopyUtil();
    }
}
