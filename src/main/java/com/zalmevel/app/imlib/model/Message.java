/*
 * Holds one chat message as the client keeps it: sender and receiver ids, client and server
 * message ids, status flags, group data and the parsed Msg body, mostly through plain getters and
 * setters. It implements Parcelable so it can be passed between Android components. writeToParcel
 * and readFromParcel walk the same fields in the same fixed order, and CREATOR rebuilds an
 * instance through the protected Parcel constructor. setMsgO keeps the em field in step with the
 * attached Msg. getSortMsgId and isUpdateSession derive a sort key and a session-update flag from
 * the stored ids and from the Msg body.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.app.imlib.callback.result.GroupTopMsgBriefInfo;
import com.zalmevel.app.imlib.sdk.param.MsgExtInfo;
import com.zalmevel.app.util.NumberUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息结构
 */
public class Message implements Parcelable {


    /**
     * 发送者完整cid
     * */
    private String from_cid;
    private String from_uid;
    /**
     * 接收者完整cid
     * */
    private String to_cid;
    private String to_uid;
    /**
     * 客户端消息ID
     * */
    private String cli_msgid;
    /**
     * 服务器端消息ID
     * */
    private String ser_msgid;
    private String next_id;
    /**
     * 客户端消息状态
     * */
    private long cli_msg_status = 0L;
    /**
     * 消息体
     * */
    private String msg;
    /**
     * 客户端消息发送时间戳
     * */
    private long msgtime;
    /**
     * 消息内容类型
     * */
    private int kind;
    /**
     * 消息屏蔽控制
     * */
    private int ignore;
    /**
     * 消息接收方提醒等级
     * */
    private int reminder= 0;
    /**
     * 定时提醒
     * */
    private TimeReminder timereminder;

    /**
     * 原始消息内容
     * */
    private Msg msgO;


    private String secret_token;
    private boolean isAssistant = false;
    /**
     * 消息状态
     * */
    private long deal_status;
    private int top = 0;
    private String success_msgid;

    private boolean read_status;

    private String em;

    /**
     * Defaults to -1, not 0, until it is set or read from a parcel, so code that sums or displays
     * it must allow for that negative default.
     */
    private int unread_num = -1;

    private SysMsgType msg_type;

    private int version;

    private String task_id;
    // 群ID
    private long group_id;
    // 群消息类型
    private int groupType;

    private String sc;

    /**
     * Starts as an empty map, but setImgs may replace it with null; writeToParcel writes a null
     * map as a count of 0, and readFromParcel always builds a fresh HashMap.
     */
    private Map<String, String> imgs = new HashMap<>();

    //消息被表情回应消息的末条信息源
    private EmojiReplyMsgSource emojiReplyMsgSource;

    //通知信息额外扩展参数
    private MsgExtInfo ext_info;

    //群聊置顶消息简要信息
    private GroupTopMsgBriefInfo mGroupTopMsgBriefInfo;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Parcelled after the group top-message info and before success_msgid, so moving it in either
     * Parcel method shifts every later read.
     */
    private int state;

    public String getEm() {
        return em;
    }

    public void setEm(String em) {
        this.em = em;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    /**
     * Returns the same map instance this message holds, so changes made through it change this
     * message.
     */
    public Map<String, String> getImgs() {
        return imgs;
    }

    public void setImgs(Map<String, String> imgs) {
        this.imgs = imgs;
    }

    /**
     * Leaves the field defaults in place: imgs is an empty map, unread_num is -1, cli_msg_status,
     * reminder and top are 0, isAssistant is false, and all object fields are null.
     */
    public Message() {

    }
    public String getFrom_cid() {
        return from_cid;
    }

    public String getSecret_token() {
        return secret_token;
    }

    public void setSecret_token(String secret_token) {
        this.secret_token = secret_token;
    }

    public void setFrom_cid(String from_cid) {
        this.from_cid = from_cid;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getTo_cid() {
        return to_cid;
    }

    public void setTo_cid(String to_cid) {
        this.to_cid = to_cid;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getCli_msgid() {
        return cli_msgid;
    }

    public void setCli_msgid(String cli_msgid) {
        this.cli_msgid = cli_msgid;
    }

    public String getSer_msgid() {
        return ser_msgid;
    }

    public void setSer_msgid(String ser_msgid) {
        this.ser_msgid = ser_msgid;
    }

    public String getNext_id() {
        return next_id;
    }

    public void setNext_id(String next_id) {
        this.next_id = next_id;
    }

    public long getCli_msg_status() {
        return cli_msg_status;
    }

    public void setCli_msg_status(long cli_msg_status) {
        this.cli_msg_status = cli_msg_status;
    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(long msgtime) {
        this.msgtime = msgtime;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getIgnore() {
        return ignore;
    }

    public void setIgnore(int ignore) {
        this.ignore = ignore;
    }

    public int getReminder() {
        return reminder;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }

    public TimeReminder getTimereminder() {
        return timereminder;
    }

    public void setTimereminder(TimeReminder timereminder) {
        this.timereminder = timereminder;
    }

    public Msg getMsgO() {
        return msgO;
    }

    /**
     * msgO must not be null, because its em is copied into this message's own em right away. A
     * later getEm then returns the body's value until setEm is called again.
     */
    public void setMsgO(Msg msgO) {
        this.msgO = msgO;
        setEm(msgO.getEm());
    }


    public String getSuccess_msgid() {
        return success_msgid;
    }

    public void setSuccess_msgid(String success_msgid) {
        this.success_msgid = success_msgid;
    }

    public SysMsgType getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(SysMsgType msg_type) {
        this.msg_type = msg_type;
    }


    public boolean isRead_status() {
        return read_status;
    }

    public void setRead_status(boolean read_status) {
        this.read_status = read_status;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getUnread_num() {
        return unread_num;
    }

    public void setUnread_num(int unread_num) {
        this.unread_num = unread_num;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isAssistant() {
        return isAssistant;
    }

    public void setAssistant(boolean assistant) {
        isAssistant = assistant;
    }

    public long getDeal_status() {
        return deal_status;
    }

    public void setDeal_status(long deal_status) {
        this.deal_status = deal_status;
    }

    public MsgExtInfo getExtInfo() {
        return ext_info;
    }

    public void setExtInfo(MsgExtInfo ext_info) {
        this.ext_info = ext_info;
    }

    public GroupTopMsgBriefInfo getGroupTopMsgBriefInfo() {
        return mGroupTopMsgBriefInfo;
    }

    public void setGroupTopMsgBriefInfo(GroupTopMsgBriefInfo groupTopMsgBriefInfo) {
        mGroupTopMsgBriefInfo = groupTopMsgBriefInfo;
    }

    public EmojiReplyMsgSource getEmojiReplyMsgSource() {
        return emojiReplyMsgSource;
    }

    public void setEmojiReplyMsgSource(EmojiReplyMsgSource emojiReplyMsgSource) {
        this.emojiReplyMsgSource = emojiReplyMsgSource;
    }

    /**
     * Called by CREATOR.createFromParcel; it fills every field through readFromParcel, so the
     * field order there defines what this constructor expects.
     */
    protected Message(Parcel in) {
        readFromParcel(in);
    }


    /**
     * Uses the server id when ser_msgid is neither null nor empty, which is what TextUtils.isEmpty
     * checks, and otherwise falls back to the client id. For example, ser_msgid "" with cli_msgid
     * "42" passes "42" to NumberUtil.parseLong.
     */
    public long getSortMsgId() {
        if (!TextUtils.isEmpty(ser_msgid)) {
            return NumberUtil.parseLong(ser_msgid);
        }
        return NumberUtil.parseLong(cli_msgid);
    }

    /**
     * Writes fields in a fixed order that readFromParcel mirrors one for one. Adding or moving a
     * field needs the same change at the same position in both methods, or every later read is
     * shifted. Nested objects go through writeParcelable, which also accepts null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(from_cid);
        parcel.writeString(from_uid);
        parcel.writeString(to_cid);
        parcel.writeString(to_uid);
        parcel.writeString(cli_msgid);
        parcel.writeString(ser_msgid);
        parcel.writeString(next_id);
        parcel.writeLong(cli_msg_status);
        parcel.writeString(msg);
        parcel.writeLong(msgtime);
        parcel.writeInt(kind);
        parcel.writeInt(ignore);
        parcel.writeInt(reminder);
        parcel.writeParcelable(timereminder, i);
        parcel.writeParcelable(msgO, i);
        parcel.writeParcelable(msg_type, i);
        parcel.writeString(sc);
        // Booleans are stored as one byte, 1 for true and 0 for false; readFromParcel turns any
        // non-zero byte back into true.
        parcel.writeByte(read_status ? (byte) 1 : (byte) 0);
        parcel.writeString(task_id);
        parcel.writeLong(group_id);
        parcel.writeInt(groupType);
        parcel.writeInt(unread_num);
        parcel.writeInt(version);
        parcel.writeByte(isAssistant ? (byte) 1 : (byte) 0);
        parcel.writeLong(deal_status);
        parcel.writeInt(top);
        parcel.writeString(secret_token);
        parcel.writeParcelable(emojiReplyMsgSource, i);
        // The map is written as a count followed by key/value string pairs. A null map becomes a
        // count of 0, so after a round trip it comes back as an empty map, not null.
        if(imgs != null){
            parcel.writeInt(imgs.size());
            for (Map.Entry<String, String> entry : imgs.entrySet()) {
                parcel.writeString(entry.getKey());
                parcel.writeString(entry.getValue());
            }
        }else{
            parcel.writeInt(0);
        }
        parcel.writeString(em);
        parcel.writeParcelable(ext_info, i);
        parcel.writeParcelable(mGroupTopMsgBriefInfo, i);
        parcel.writeInt(state);
        parcel.writeString(success_msgid);

    }

    /**
     * Public so an existing instance can be refilled. It overwrites every field, including
     * defaults such as unread_num = -1, with what the parcel holds, and it must read in exactly
     * the order writeToParcel wrote.
     */
    public void readFromParcel(Parcel parcel) {
        from_cid= parcel.readString();
        from_uid= parcel.readString();
        to_cid= parcel.readString();
        to_uid= parcel.readString();
        cli_msgid= parcel.readString();
        ser_msgid= parcel.readString();
        next_id= parcel.readString();
        cli_msg_status= parcel.readLong();
        msg= parcel.readString();
        msgtime= parcel.readLong();
        kind= parcel.readInt();
        ignore= parcel.readInt();
        reminder= parcel.readInt();
        // Each nested type is read with its own class's loader so readParcelable can load the
        // written class and its CREATOR.
        timereminder= parcel.readParcelable(TimeReminder.class.getClassLoader());
        msgO= parcel.readParcelable(Msg.class.getClassLoader());
        msg_type= parcel.readParcelable(SysMsgType.class.getClassLoader());
        sc= parcel.readString();
        read_status= parcel.readByte() != 0;
        task_id= parcel.readString();
        group_id= parcel.readLong();
        groupType= parcel.readInt();
        unread_num= parcel.readInt();
        version= parcel.readInt();
        isAssistant= parcel.readByte() != 0;
        deal_status= parcel.readLong();
        top=parcel.readInt();
        secret_token = parcel.readString();
        emojiReplyMsgSource = parcel.readParcelable(EmojiReplyMsgSource.class.getClassLoader());
        int size = parcel.readInt();
        // The old map is replaced on every read. size * 2 is only the initial capacity: for 3
        // entries the capacity starts at 6, so they fit without a resize.
        imgs = new HashMap<>(size * 2);
        for (int i = 0; i < size; i++) {
            String key = parcel.readString();
            String value = parcel.readString();
            imgs.put(key, value);
        }
        em = parcel.readString();
        ext_info = parcel.readParcelable(MsgExtInfo.class.getClassLoader());
        mGroupTopMsgBriefInfo = parcel.readParcelable(GroupTopMsgBriefInfo.class.getClassLoader());
        state = parcel.readInt();
        success_msgid = parcel.readString();
    }


    /**
     * Android uses this to build Message objects and arrays when unparcelling; it delegates to the
     * protected constructor.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * 0 declares that the parcelled form holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Returns true when there is no Msg body, or when its ns is anything other than the string
     * "1", including null. Only ns equal to "1" gives false; for example ns "0" gives true.
     */
    public boolean isUpdateSession(){
        return msgO == null || !"1".equals(msgO.getNs());
    }
}
