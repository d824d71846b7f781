/*
 * Carries the arguments of a message forward between Android components as a Parcelable. It can be
 * built from one message, from a list of messages, or from raw message objects. The single-message
 * constructor keeps a parcel-copied original and rewrites the at-mentions in the message's text
 * into plain nicknames. writeToParcel, the Parcel constructor and readFromParcel must all handle
 * the same fields in the same order, or values land in the wrong fields when the object is
 * unparcelled.
 */
package com.zalmevel.app.businesskit.module.message.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.Aus;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.util.utils.ParcelUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 消息转发ARGS
 *
 */
public class ForwardMsgParam implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel, through the protected Parcel
     * constructor, and to allocate typed arrays.
     */
    public static final Creator<ForwardMsgParam> CREATOR = new Creator<ForwardMsgParam>() {
        @Override
        public ForwardMsgParam createFromParcel(Parcel source) {
            return new ForwardMsgParam(source);
        }

        @Override
        public ForwardMsgParam[] newArray(int size) {
            return new ForwardMsgParam[size];
        }
    };
    public int forwardType;
    // 转发消息
    public ArrayList<UIMessage> messageList;
    // 转发消息原对象
    public ArrayList<UIMessage> originalMessageList;
    // 转发的消息
    public ArrayList<MsgObject> msgObjectList;
    // 转发源头
    public ChatTarget sourceTarget;
    // 一般转发来源
    public int common_forward;
    //E10转发是否为内部分享
    public boolean e10InnerShare = true;
    // 是否为系统分享跳转
    public boolean isInnerSystemShare;
    public boolean msgOperate = true;
    public String sourcePackageName;
    public boolean isShareImage;
    public boolean isShareFile;

    /**
     * The caller's own message object is modified here: its at spans are removed and their text is
     * rewritten. Only the parcel copy in originalMessageList keeps the original mention data.
     */
    public ForwardMsgParam(int forwardType, UIMessage message,
                           ChatTarget sourceTarget) {
        this.forwardType = forwardType;
        messageList = new ArrayList<>();
        // 因为后面会修改消息中的 at信息 所以这里深拷贝一份
        originalMessageList = new ArrayList<>();
        // The copy is taken before the rewriting below so that it still holds the mention spans.
        // If the copy throws, originalMessageList stays empty, but the message is still added to
        // messageList.
        try {
            originalMessageList.add((UIMessage) ParcelUtil.copy(message));
        } catch (Exception e) {
            //no op
        }
        // Each link of the chain is checked, so a message without data items is added to
        // messageList unchanged.
        if (message != null && message.message != null && message.message.getMsgO() != null
                && message.message.getMsgO().getDt() != null) {
            try {
                for (MsgDataValue data : message.message.getMsgO().getDt()) {
                    if (data.getTxt() == null || data.getTxt().getAus() == null) {
                        continue;
                    }

                    // An explicit Iterator is used so that matching spans can be removed during
                    // the loop without a ConcurrentModificationException.
                    Iterator<Aus> it = data.getTxt().getAus().iterator();
                    while (it.hasNext()) {
                        Aus span = it.next();
                        if (span.getT().equals("8")) {
                            //如果这个是at的用户
                            // at的用户id
                            String atId = span.getId();
                            String at_userNickname = span.getNm();
                            String fd = span.getFd();
                            // 获取纯文本内容
                            String orgText = data.getTxt().getV();

                            // Worked example: with text "hi :@42;", id "42", fd "@" and nm "Ann",
                            // the text becomes "hi @Ann". When the text is empty, the span is
                            // still removed.
                            if (!TextUtils.isEmpty(orgText)) {
                                // 把特殊部分给替换为正常昵称
                                orgText = orgText.replace(":@" + atId + ";", fd + at_userNickname);
                                // 把替换后的数据 设置回实体类
                                data.getTxt().setV(orgText);
                            }
                            // 去掉这个at信息
                            it.remove();
                        }
                    }
                    // 其余的不用管
                }
                // The link list is cleared for the same reason, so no mention links remain after
                // the text has been flattened.
                if (message.atLinkList != null) {
                    message.atLinkList.clear();
                }
            } catch (Exception e) {
                // An exception here stops the rewriting of any remaining items, but the message is
                // still added below.
                e.printStackTrace();
            }
        }
        messageList.add(message);
        this.sourceTarget = sourceTarget;
    }

    /**
     * Neither list is copied. messageList and originalMessageList refer to the same list instance,
     * and no mention rewriting takes place.
     */
    public ForwardMsgParam(int forwardType, ArrayList<UIMessage> messageList,
                           ChatTarget sourceTarget) {
        this.forwardType = forwardType;
        this.messageList = messageList;
        this.originalMessageList = messageList;
        this.sourceTarget = sourceTarget;
    }

    /**
     * The read order must match writeToParcel exactly. Booleans are stored as single bytes, where
     * nonzero means true.
     */
    protected ForwardMsgParam(Parcel in) {
        forwardType = in.readInt();
        messageList = in.createTypedArrayList(UIMessage.CREATOR);
        originalMessageList = in.createTypedArrayList(UIMessage.CREATOR);
        msgObjectList = in.createTypedArrayList(MsgObject.CREATOR);
        sourceTarget = in.readParcelable(ChatTarget.class.getClassLoader());
        common_forward = in.readInt();
        isInnerSystemShare = in.readByte() != 0;
        sourcePackageName = in.readString();
        isShareImage = in.readByte() != 0;
        isShareFile = in.readByte() != 0;
        e10InnerShare = in.readByte() != 0;
        msgOperate = in.readByte() != 0;
    }

    /**
     * Only msgObjectList is set and common_forward is set to 1. messageList and sourceTarget stay
     * null and forwardType stays 0, so writeTypedList writes the null lists as null markers.
     */
    public ForwardMsgParam(ArrayList<MsgObject> msgObjectList) {
        this.msgObjectList = msgObjectList;
        this.common_forward = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout. Any field added here must also be read at the same
        // position in both the Parcel constructor and readFromParcel.
        dest.writeInt(forwardType);
        dest.writeTypedList(messageList);
        dest.writeTypedList(originalMessageList);
        dest.writeTypedList(msgObjectList);
        dest.writeParcelable(sourceTarget, flags);
        dest.writeInt(common_forward);
        dest.writeByte(isInnerSystemShare ? (byte) 1 : 0);
        dest.writeString(sourcePackageName);
        dest.writeByte(isShareImage ? (byte) 1 : 0);
        dest.writeByte(isShareFile ? (byte) 1 : 0);
        dest.writeByte(e10InnerShare ? (byte) 1 : 0);
        dest.writeByte(msgOperate ? (byte) 1 : 0);
    }

    /**
     * This reads the same layout as the Parcel constructor, in order to refill an existing
     * instance.
     */
    public void readFromParcel(Parcel source) {
        this.forwardType = source.readInt();
        this.messageList = source.createTypedArrayList(UIMessage.CREATOR);
        this.originalMessageList = source.createTypedArrayList(UIMessage.CREATOR);
        this.msgObjectList = source.createTypedArrayList(MsgObject.CREATOR);
        this.sourceTarget = source.readParcelable(ChatTarget.class.getClassLoader());
        this.common_forward = source.readInt();
        this.isInnerSystemShare = source.readByte() != 0;
        this.sourcePackageName = source.readString();
        this.isShareImage = source.readByte() != 0;
        this.isShareFile = source.readByte() != 0;
        this.e10InnerShare = source.readByte() != 0;
        this.msgOperate = source.readByte() != 0;
    }
}
