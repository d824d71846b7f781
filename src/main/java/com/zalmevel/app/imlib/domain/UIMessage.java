/*
 * Holds one chat message in the form the chat screens use: the engine Message with its sender and
 * status, plus many public fields for files, images, calls, entities, locations, chat records,
 * shares, translation and appended cards. Other code writes the fields directly. The two methods
 * here keep the topic-group list and the appended-card state map consistent as they grow. Every
 * field except playTime is written to a Parcel in one fixed order that the parcel constructor
 * reads back, so both lists must change together.
 */
package com.zalmevel.app.imlib.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.callback.result.IdentityItem;
import com.zalmevel.app.imlib.callback.result.RepeatMsgResult;
import com.zalmevel.app.imlib.model.Aus;
import com.zalmevel.app.imlib.model.EmojiReplyData;
import com.zalmevel.app.imlib.model.ExpImage;
import com.zalmevel.app.imlib.model.LinkInfo;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.model.MsgGroupSolitaireData;
import com.zalmevel.app.imlib.model.MsgShareData;
import com.zalmevel.app.imlib.model.MsgTxt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message as the chat screens show it: the engine Message plus the values mapped out of its body for display.
 */
public class UIMessage implements Parcelable {

    public String id;
    public String oid;
    public int messageType;
    public Message message;
    public UserInfo sender;
    public long time;
    /**
     * Starts as an empty MessageStatus, so status is non-null until code or a parcel replaces it.
     * A parcel may put null here.
     */
    public MessageStatus status = new MessageStatus();
    public String content;
    public boolean anonymous;
    public boolean showTime;
    public int top;
    public int reminder;
    public int unreadCount;
    public String oldId;
    public String des;
    public String file;
    public String fileId;
    public long fileLength;
    public String fileType;
    public String extension;
    public String extra;
    public int imgWidth;
    public int imgHeight;
    public long duration;
    /** Play position of a voice message in ms (screen state, not parcelled). */
    public long playTime;
    /** Burn-after-reading time setting, as ChatInfoUtils.isShowBurnTimer reads it. */
    public String burnTimes;
    public boolean isOpenTimer;
    public boolean voiceRed;
    public boolean connected;
    public int avCallMsgType;
    public boolean batchSendImageFlag;
    public int bubbleColor;
    public int textColor;
    public String styleContent;
    public String selectString;
    public String sourceStr;
    public String third;
    public String weaOaId;
    public String chatRecordId;
    public String chatRecordTitle;
    public MsgTxt chatRecordTitleOrigin;
    public ChatTarget chatRecordTarget;
    public List<UIChatRecord> chatRecordList;
    public String entityId;
    public String entityName;
    public String entityType;
    public String entityModuleName;
    public long entityImType;
    public int entityOpenType;
    public Uri entityIcon;
    public boolean isCanPreview;
    public double latitude;
    public double longitude;
    public String coordType;
    public String locationTitle;
    public String locationContent;
    public Uri locationImg;
    public LinkInfo linkInfo;
    public ExpImage expImg;
    public FaqData faqData;
    public MsgShareData msgShareData;
    public MsgGroupSolitaireData msgGroupSolitaireData;
    public EmojiReplyData emojiReplyData;
    public boolean isHaveEmojiReply;
    public boolean isReplyEmojiLoaded;
    public boolean isShowAddOneAfterTxt;
    public boolean isShowAddOnQuickReplyView;
    public List<AtLink> atLinkList;
    public List<IdentityItem> identitys;
    public boolean isIdentityAt;
    public UIReplyMessage replyMessage;
    /**
     * Topic groups this message was forwarded to. setRelTopicGroups grows the list and also
     * updates rel_total and isHasRelTopics.
     */
    public List<RelTopicGroupModel> relTopicGroups;
    /**
     * Set to the list size only when setRelTopicGroups adds an entry. Other changes to
     * relTopicGroups leave it as it was.
     */
    public int rel_total;
    /**
     * An int flag that setRelTopicGroups sets to 1. It is 0 by default.
     */
    public int isHasRelTopics;
    public boolean is_sync_all;
    public RepeatMsgResult repeatMsgResult;
    /** 0 translating, 1 translation shown; any other value (a new message: -1) shows none. */
    public int translation_state = -1;
    public String translation_str;
    public boolean isAppendMsg;
    /**
     * Parcelled with writeMap and readHashMap, so its keys and values must be types a Parcel can
     * write.
     */
    public Map<String,ArrayList<MsgDataValue>> append_msgDt;
    /**
     * Card state by action id, filled by resetMessageAppend_state. It stays null until that
     * method's first call.
     */
    public Map<String,Integer> append_state;
    public String n_aid;
    public long n_groupId;
    public List<Aus> n_aus;
    public List<RelatedItem> n_related;

    /**
     * Leaves status as a new empty MessageStatus and translation_state at -1. Every other field is
     * null, false or zero.
     */
    public UIMessage() {
    }

    /**
     * Records the state of an appended card (1 loaded, 2 failed/cleared) under its action id.
     */
    public void resetMessageAppend_state(String actionId, int state) {
        // The map is created lazily, so append_state stays null for messages that never get a card
        // state.
        if (append_state == null) {
            append_state = new HashMap<>();
        }
        // put replaces any earlier state for the same id. Calling with ("a1", 1) and then ("a1",
        // 2) leaves one entry, a1=2.
        append_state.put(actionId, state);
    }

    /**
     * Records that this message was forwarded to the topic group with the given id.
     */
    public void setRelTopicGroups(String groupId) {
        // Created lazily on the first call.
        if (relTopicGroups == null) {
            relTopicGroups = new ArrayList<>();
        }
        // A linear scan for an entry with the same id. A match returns early and leaves the list,
        // rel_total and isHasRelTopics untouched. A null groupId never matches, so each call with
        // null adds another entry.
        for (RelTopicGroupModel model : relTopicGroups) {
            if (groupId != null && groupId.equals(model.groupId)) {
                return;
            }
        }
        // Example: the list holds g1 and the call passes g2. g2 is appended, rel_total becomes 2
        // and isHasRelTopics becomes 1. A later call with g1 changes nothing.
        RelTopicGroupModel model = new RelTopicGroupModel();
        model.groupId = groupId;
        relTopicGroups.add(model);
        rel_total = relTopicGroups.size();
        isHasRelTopics = 1;
    }

    /**
     * Reads every field except playTime in the exact order writeToParcel writes them, so playTime
     * comes back as 0. A change on one side only shifts every later value.
     */
    protected UIMessage(Parcel in) {
        id = in.readString();
        oid = in.readString();
        messageType = in.readInt();
        // Nested parcelables are read with their own class's loader. Each comes back null if null
        // was written.
        message = in.readParcelable(Message.class.getClassLoader());
        sender = in.readParcelable(UserInfo.class.getClassLoader());
        time = in.readLong();
        // Overwrites the empty status created when the field was initialised.
        status = in.readParcelable(MessageStatus.class.getClassLoader());
        content = in.readString();
        anonymous = in.readByte() != 0;
        showTime = in.readByte() != 0;
        top = in.readInt();
        reminder = in.readInt();
        unreadCount = in.readInt();
        oldId = in.readString();
        des = in.readString();
        file = in.readString();
        fileId = in.readString();
        fileLength = in.readLong();
        fileType = in.readString();
        extension = in.readString();
        extra = in.readString();
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        duration = in.readLong();
        burnTimes = in.readString();
        isOpenTimer = in.readByte() != 0;
        voiceRed = in.readByte() != 0;
        connected = in.readByte() != 0;
        avCallMsgType = in.readInt();
        batchSendImageFlag = in.readByte() != 0;
        bubbleColor = in.readInt();
        textColor = in.readInt();
        styleContent = in.readString();
        selectString = in.readString();
        sourceStr = in.readString();
        third = in.readString();
        weaOaId = in.readString();
        chatRecordId = in.readString();
        chatRecordTitle = in.readString();
        chatRecordTitleOrigin = in.readParcelable(MsgTxt.class.getClassLoader());
        // chatRecordTarget goes through writeValue and readValue, which tag the value with its
        // type. The other nested objects use writeParcelable instead.
        chatRecordTarget = (ChatTarget) in.readValue(UIMessage.class.getClassLoader());
        // Lists written with writeList come back through readArrayList as plain ArrayLists. The
        // element class's loader is used to rebuild parcelable elements, and a null list stays
        // null.
        chatRecordList = in.readArrayList(UIChatRecord.class.getClassLoader());
        entityId = in.readString();
        entityName = in.readString();
        entityType = in.readString();
        entityModuleName = in.readString();
        entityImType = in.readLong();
        entityOpenType = in.readInt();
        entityIcon = in.readParcelable(Uri.class.getClassLoader());
        isCanPreview = in.readByte() != 0;
        latitude = in.readDouble();
        longitude = in.readDouble();
        coordType = in.readString();
        locationTitle = in.readString();
        locationContent = in.readString();
        locationImg = in.readParcelable(Uri.class.getClassLoader());
        linkInfo = in.readParcelable(LinkInfo.class.getClassLoader());
        expImg = in.readParcelable(ExpImage.class.getClassLoader());
        // FaqData parcels no fields, so only whether it was null survives.
        faqData = in.readParcelable(FaqData.class.getClassLoader());
        msgShareData = in.readParcelable(MsgShareData.class.getClassLoader());
        msgGroupSolitaireData = in.readParcelable(MsgGroupSolitaireData.class.getClassLoader());
        emojiReplyData = in.readParcelable(EmojiReplyData.class.getClassLoader());
        isHaveEmojiReply = in.readByte() != 0;
        isReplyEmojiLoaded = in.readByte() != 0;
        isShowAddOneAfterTxt = in.readByte() != 0;
        isShowAddOnQuickReplyView = in.readByte() != 0;
        atLinkList = in.readArrayList(AtLink.class.getClassLoader());
        identitys = in.readArrayList(IdentityItem.class.getClassLoader());
        isIdentityAt = in.readByte() != 0;
        replyMessage = in.readParcelable(UIReplyMessage.class.getClassLoader());
        relTopicGroups = in.readArrayList(RelTopicGroupModel.class.getClassLoader());
        rel_total = in.readInt();
        isHasRelTopics = in.readInt();
        is_sync_all = in.readByte() != 0;
        repeatMsgResult = in.readParcelable(RepeatMsgResult.class.getClassLoader());
        // Restores the written translation state, replacing the -1 set at field initialisation.
        translation_state = in.readInt();
        translation_str = in.readString();
        isAppendMsg = in.readByte() != 0;
        // Both append maps use readHashMap with UIMessage's loader. A null map stays null, so
        // append_state can still need lazy creation after unparcelling.
        append_msgDt = in.readHashMap(UIMessage.class.getClassLoader());
        append_state = in.readHashMap(UIMessage.class.getClassLoader());
        n_aid = in.readString();
        n_groupId = in.readLong();
        n_aus = in.readArrayList(Aus.class.getClassLoader());
        n_related = in.readArrayList(RelatedItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel format. Keep it aligned, field by field, with the
        // parcel constructor.
        dest.writeString(id);
        dest.writeString(oid);
        dest.writeInt(messageType);
        dest.writeParcelable(message, flags);
        dest.writeParcelable(sender, flags);
        dest.writeLong(time);
        dest.writeParcelable(status, flags);
        dest.writeString(content);
        dest.writeByte(anonymous ? (byte) 1 : (byte) 0);
        dest.writeByte(showTime ? (byte) 1 : (byte) 0);
        dest.writeInt(top);
        dest.writeInt(reminder);
        dest.writeInt(unreadCount);
        dest.writeString(oldId);
        dest.writeString(des);
        dest.writeString(file);
        dest.writeString(fileId);
        dest.writeLong(fileLength);
        dest.writeString(fileType);
        dest.writeString(extension);
        dest.writeString(extra);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        dest.writeLong(duration);
        dest.writeString(burnTimes);
        dest.writeByte(isOpenTimer ? (byte) 1 : (byte) 0);
        dest.writeByte(voiceRed ? (byte) 1 : (byte) 0);
        dest.writeByte(connected ? (byte) 1 : (byte) 0);
        dest.writeInt(avCallMsgType);
        dest.writeByte(batchSendImageFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(bubbleColor);
        dest.writeInt(textColor);
        dest.writeString(styleContent);
        dest.writeString(selectString);
        dest.writeString(sourceStr);
        dest.writeString(third);
        dest.writeString(weaOaId);
        dest.writeString(chatRecordId);
        dest.writeString(chatRecordTitle);
        dest.writeParcelable(chatRecordTitleOrigin, flags);
        // writeValue writes a type tag before the value, matching readValue on the reading side.
        dest.writeValue(chatRecordTarget);
        dest.writeList(chatRecordList);
        dest.writeString(entityId);
        dest.writeString(entityName);
        dest.writeString(entityType);
        dest.writeString(entityModuleName);
        dest.writeLong(entityImType);
        dest.writeInt(entityOpenType);
        dest.writeParcelable(entityIcon, flags);
        dest.writeByte(isCanPreview ? (byte) 1 : (byte) 0);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(coordType);
        dest.writeString(locationTitle);
        dest.writeString(locationContent);
        dest.writeParcelable(locationImg, flags);
        dest.writeParcelable(linkInfo, flags);
        dest.writeParcelable(expImg, flags);
        dest.writeParcelable(faqData, flags);
        dest.writeParcelable(msgShareData, flags);
        dest.writeParcelable(msgGroupSolitaireData, flags);
        dest.writeParcelable(emojiReplyData, flags);
        dest.writeByte(isHaveEmojiReply ? (byte) 1 : (byte) 0);
        dest.writeByte(isReplyEmojiLoaded ? (byte) 1 : (byte) 0);
        dest.writeByte(isShowAddOneAfterTxt ? (byte) 1 : (byte) 0);
        dest.writeByte(isShowAddOnQuickReplyView ? (byte) 1 : (byte) 0);
        dest.writeList(atLinkList);
        dest.writeList(identitys);
        dest.writeByte(isIdentityAt ? (byte) 1 : (byte) 0);
        dest.writeParcelable(replyMessage, flags);
        dest.writeList(relTopicGroups);
        dest.writeInt(rel_total);
        dest.writeInt(isHasRelTopics);
        dest.writeByte(is_sync_all ? (byte) 1 : (byte) 0);
        dest.writeParcelable(repeatMsgResult, flags);
        dest.writeInt(translation_state);
        dest.writeString(translation_str);
        dest.writeByte(isAppendMsg ? (byte) 1 : (byte) 0);
        // writeMap writes each key and value with writeValue, so both must be types a Parcel
        // supports.
        dest.writeMap(append_msgDt);
        dest.writeMap(append_state);
        dest.writeString(n_aid);
        dest.writeLong(n_groupId);
        dest.writeList(n_aus);
        dest.writeList(n_related);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UIMessage> CREATOR = new Creator<UIMessage>() {
        @Override
        public UIMessage createFromParcel(Parcel in) {
            return new UIMessage(in);
        }

        @Override
        public UIMessage[] newArray(int size) {
            return new UIMessage[size];
        }
    };
}
