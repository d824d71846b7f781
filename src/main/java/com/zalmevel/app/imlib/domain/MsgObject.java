/*
 * Collects what is needed to send one outgoing message of a single kind: text, rich text, image,
 * voice, expression, file, location, chat record, share card or call record. A static factory sets
 * msgType through the private constructor and fills only the fields that kind uses, leaving the
 * rest null or zero. setBurn, setSize and setRmsg adjust an object after its factory, and the
 * getters expose the result. The whole object, with its nested lists and parcelables, is written
 * to and read from a Parcel in one fixed field order.
 */
package com.zalmevel.app.imlib.domain;

import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.model.FullRichTxt;
import com.zalmevel.app.imlib.model.MsgTxt;
import com.zalmevel.app.imlib.model.Rmsg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A message the user is about to send (or forward), before it becomes an engine message. Built by
 * the static factories; msgType names the kind.
 */
public class MsgObject implements Parcelable {

    /**
     * Kind codes stored in msgType. An object built by a factory carries exactly one of them. A
     * default-constructed one carries 0, which matches none.
     */
    public static final int TYPE_TEXT = 1001;
    public static final int TYPE_RICH_TEXT = 1002;
    public static final int TYPE_SHAKE = 1003;
    public static final int TYPE_CHAT_RECORD = 1004;
    public static final int TYPE_IMAGE = 2001;
    public static final int TYPE_EXPRESSION = 2002;
    public static final int TYPE_SHARE = 2100;
    public static final int TYPE_VOICE = 3001;
    public static final int TYPE_FILE = 4001;
    public static final int TYPE_LOCATION = 5001;
    public static final int TYPE_VIDEO = 6001;
    public static final int TYPE_AUDIO_CALL = 7001;
    public static final int TYPE_VIDEO_CALL = 7002;
    public static final int TYPE_ENTITY = 8000;
    public static final int TYPE_NOTICE = 19;

    private int msgType;
    private String content;
    private List<AtTarget> atTargetList;
    private List<FullRichTxt> richTxts;
    private String filePath;
    private String fileId;
    private String fileName;
    private boolean burn;
    /**
     * True only for objects made by getCooperateFileObject.
     */
    private boolean cooperate;
    /**
     * Passed through by the file factories. It is parcelled with writeSerializable and read back
     * with a cast, so the written and read types must match.
     */
    private SecretConfigResult.SecretConfigData secretConfigData;
    private String locationName;
    private String addr;
    private double latitude;
    private double longitude;
    private String coordType;
    private String imagePath;
    private String exp_src;
    private int width;
    private int height;
    /**
     * For files, the byte length taken from the file when the object is built. For expressions,
     * the caller supplies it. setSize can overwrite it in both cases.
     */
    private long size;
    private int imType;
    private String entityName;
    private String invite_cid;
    private String invite_uid;
    private String invite_name;
    private int share_type;
    private String share_cid;
    private String share_uid;
    private String share_name;
    private String share_gid;
    private String share_gname;
    private NoticeModel noticeModel;
    private String sourceStr;
    private MsgTxt chatRecordTitle;
    private ChatTarget chatRecordTarget;
    private List<UIChatRecord> chatRecordList;
    private int avCallMsgType;
    private boolean avCallFinished;
    /**
     * Shared by voice messages and ended calls. It stays zero for every other kind.
     */
    private long duration;
    /** The message this one replies to (sent as the body's "rmsg"). */
    private Rmsg rmsg;

    public MsgObject() {
    }

    /**
     * Only the factories use this constructor, so msgType is fixed at creation. The parcel
     * constructor restores it from the parcel instead.
     */
    private MsgObject(int msgType) {
        this.msgType = msgType;
    }

    public static MsgObject getTextObject(String content) {
        MsgObject object = new MsgObject(TYPE_TEXT);
        object.content = content;
        return object;
    }

    public static MsgObject getTextObject(String content, List<AtTarget> atTargetList) {
        MsgObject object = getTextObject(content);
        // Copies the caller's list, so later changes to that list do not alter this message. A
        // null list stays null rather than becoming empty.
        object.atTargetList = atTargetList == null ? null : new ArrayList<>(atTargetList);
        return object;
    }

    /** Text with images (rich text): content is its plain text, richTxts its text and image ranges in order. */
    public static MsgObject getRichTextObject(String content, List<FullRichTxt> richTxts, List<AtTarget> atTargetList) {
        // Builds on the text factory, which sets content and copies the at-list. msgType is then
        // replaced, turning 1001 into 1002; it has to come after that call, which assigns
        // TYPE_TEXT.
        MsgObject object = getTextObject(content, atTargetList);
        object.msgType = TYPE_RICH_TEXT;
        // Copied like the at-list, so the caller may go on reusing its list.
        object.richTxts = richTxts == null ? null : new ArrayList<>(richTxts);
        return object;
    }

    public static MsgObject getShakeObject() {
        return new MsgObject(TYPE_SHAKE);
    }

    /** A picture to upload, with its size (w/h of the message), as the rich editor's pictures carry theirs. */
    public static MsgObject getImgObject(File file) {
        MsgObject object = new MsgObject(TYPE_IMAGE);
        object.setFile(file);
        if (file != null) {
            // With inJustDecodeBounds set, decodeFile reads only the image header to get its size
            // and allocates no pixels. The null bitmap it returns is ignored.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            // A file that cannot be decoded leaves outWidth and outHeight at -1, and Math.max
            // turns that into 0. A null file skips the block and also leaves 0x0.
            object.width = Math.max(bounds.outWidth, 0);
            object.height = Math.max(bounds.outHeight, 0);
        }
        return object;
    }

    /** A recorded voice message: the local file (uploaded before sending) and its length in ms. */
    public static MsgObject getVoiceObject(File file, long duration) {
        MsgObject object = new MsgObject(TYPE_VOICE);
        object.setFile(file);
        object.duration = duration;
        return object;
    }

    public static MsgObject getExpressionObject(String fileId, int width, int height, long size, String expSrc) {
        MsgObject object = new MsgObject(TYPE_EXPRESSION);
        object.fileId = fileId;
        object.width = width;
        object.height = height;
        object.size = size;
        object.exp_src = expSrc;
        return object;
    }

    public static MsgObject getFileObject(File file, String fileName) {
        MsgObject object = new MsgObject(TYPE_FILE);
        object.setFile(file);
        object.fileName = fileName;
        // The length is read once, here. A null file gives 0, and so does a path to a missing
        // file, through File.length.
        object.size = file == null ? 0 : file.length();
        return object;
    }

    public static MsgObject getFileObject(File file, String fileName, SecretConfigResult.SecretConfigData secretConfigData) {
        // The overloads chain downward: the burn one calls this one, which calls the base one.
        // Each adds one field on top of the same file setup.
        MsgObject object = getFileObject(file, fileName);
        object.secretConfigData = secretConfigData;
        return object;
    }

    public static MsgObject getFileObject(File file, String fileName, boolean burn,
            SecretConfigResult.SecretConfigData secretConfigData) {
        MsgObject object = getFileObject(file, fileName, secretConfigData);
        object.burn = burn;
        return object;
    }

    /**
     * A file sent as a collaborative document; source is "filepath-&lt;path&gt;" for a local file or
     * "fileId-&lt;id&gt;" for a file already on the server.
     */
    public static MsgObject getCooperateFileObject(String source, String fileName,
            SecretConfigResult.SecretConfigData secretConfigData) {
        MsgObject object = new MsgObject(TYPE_FILE);
        object.cooperate = true;
        object.fileName = fileName;
        object.secretConfigData = secretConfigData;
        // Example: "filepath-/tmp/a.doc" gives filePath "/tmp/a.doc" and that file's size.
        // "fileId-9f" gives fileId "9f". Any other text becomes fileId exactly as given, and null
        // leaves fileId null.
        if (source != null && source.startsWith("filepath-")) {
            object.filePath = source.substring("filepath-".length());
            // Size is read only in the local case. A server fileId leaves size at 0.
            object.size = new File(object.filePath).length();
        } else if (source != null && source.startsWith("fileId-")) {
            object.fileId = source.substring("fileId-".length());
        } else {
            object.fileId = source;
        }
        return object;
    }

    public static MsgObject getLocationObject(String name, String addr, double latitude, double longitude,
            String coordType, String imagePath) {
        MsgObject object = new MsgObject(TYPE_LOCATION);
        object.locationName = name;
        object.addr = addr;
        object.latitude = latitude;
        object.longitude = longitude;
        object.coordType = coordType;
        object.imagePath = imagePath;
        return object;
    }

    public static MsgObject getChatRecordObject(MsgTxt title, ChatTarget target, List<UIChatRecord> records,
            String content) {
        // The records list is stored as passed, not copied, so later changes made by the caller
        // show through.
        MsgObject object = new MsgObject(TYPE_CHAT_RECORD);
        object.chatRecordTitle = title;
        object.chatRecordTarget = target;
        object.chatRecordList = records;
        object.content = content;
        return object;
    }

    /**
     * A share card: share_type 1 shares a user (cid/uid/name), otherwise a group.
     */
    public static MsgObject getGroupSHareObject(int shareType, String groupId, String groupName,
            String cid, String uid, String name, String inviteName) {
        // Every share field is stored whatever shareType is, and readers decide by share_type
        // which ones apply. inviteName fills invite_name, while invite_cid and invite_uid stay
        // unset.
        MsgObject object = new MsgObject(TYPE_SHARE);
        object.share_type = shareType;
        object.share_gname = groupName;
        object.share_gid = groupId;
        object.share_cid = cid;
        object.share_uid = uid;
        object.share_name = name;
        object.invite_name = inviteName;
        return object;
    }

    public static MsgObject getAudioChatObject(int avCallMsgType, boolean finished) {
        MsgObject object = new MsgObject(TYPE_AUDIO_CALL);
        object.avCallMsgType = avCallMsgType;
        object.avCallFinished = finished;
        return object;
    }

    public static MsgObject getVideoChatObject(int avCallMsgType, boolean finished) {
        MsgObject object = new MsgObject(TYPE_VIDEO_CALL);
        object.avCallMsgType = avCallMsgType;
        object.avCallFinished = finished;
        return object;
    }

    /** An ended audio call lasting duration ms. */
    public static MsgObject getAudioChatObjectWithDuration(long duration) {
        // Reuses getAudioChatObject with avCallMsgType 0 and finished true, then adds the
        // duration.
        MsgObject object = getAudioChatObject(0, true);
        object.duration = duration;
        return object;
    }

    /** An ended video call lasting duration ms. */
    public static MsgObject getVideoChatObjectWithDuration(long duration) {
        // Same pattern as the audio variant, built on getVideoChatObject.
        MsgObject object = getVideoChatObject(0, true);
        object.duration = duration;
        return object;
    }

    private void setFile(File file) {
        // Only the absolute path is kept, so the object parcels it as a String. getFile rebuilds a
        // File from it on each call.
        this.filePath = file == null ? null : file.getAbsolutePath();
    }

    /** Burn after reading: the message goes out as a burn message. */
    public void setBurn(boolean burn) {
        this.burn = burn;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Rmsg getRmsg() {
        return rmsg;
    }

    public void setRmsg(Rmsg rmsg) {
        this.rmsg = rmsg;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public List<AtTarget> getAtTargetList() {
        return atTargetList;
    }

    public List<FullRichTxt> getRichTxts() {
        return richTxts;
    }

    public File getFile() {
        // Returns a new File on each call, or null when no path was stored.
        return filePath == null ? null : new File(filePath);
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAddr() {
        return addr;
    }

    public String getExp_src() {
        return exp_src;
    }

    public int getImType() {
        return imType;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getInvite_cid() {
        return invite_cid;
    }

    public String getInvite_uid() {
        return invite_uid;
    }

    public String getInvite_name() {
        return invite_name;
    }

    public int getShare_type() {
        return share_type;
    }

    public String getShare_cid() {
        return share_cid;
    }

    public String getShare_uid() {
        return share_uid;
    }

    public String getShare_name() {
        return share_name;
    }

    public String getShare_gname() {
        return share_gname;
    }

    public NoticeModel getNoticeModel() {
        return noticeModel;
    }

    public String getSourceStr() {
        return sourceStr;
    }

    /** The group notice a notice message (type 19) carries. */
    public static class NoticeModel implements Parcelable {
        /**
         * Parcelled as two strings in this order. Only groupId has a getter.
         */
        private String groupId;
        private String content;

        public NoticeModel() {
        }

        public String getGroupId() {
            return groupId;
        }

        protected NoticeModel(Parcel in) {
            groupId = in.readString();
            content = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(groupId);
            dest.writeString(content);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<NoticeModel> CREATOR = new Creator<NoticeModel>() {
            @Override
            public NoticeModel createFromParcel(Parcel in) {
                return new NoticeModel(in);
            }

            @Override
            public NoticeModel[] newArray(int size) {
                return new NoticeModel[size];
            }
        };
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Inserting, removing or
     * reordering a field on one side only shifts every later read and corrupts the object.
     */
    protected MsgObject(Parcel in) {
        msgType = in.readInt();
        content = in.readString();
        // createTypedArrayList returns null when a null list was written, so null and empty lists
        // each come back as they were.
        atTargetList = in.createTypedArrayList(AtTarget.CREATOR);
        richTxts = in.createTypedArrayList(FullRichTxt.CREATOR);
        filePath = in.readString();
        fileId = in.readString();
        fileName = in.readString();
        // Booleans travel as one byte each, 1 or 0. Any non-zero byte reads as true.
        burn = in.readByte() != 0;
        cooperate = in.readByte() != 0;
        secretConfigData = (SecretConfigResult.SecretConfigData) in.readSerializable();
        locationName = in.readString();
        addr = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        coordType = in.readString();
        imagePath = in.readString();
        exp_src = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        imType = in.readInt();
        entityName = in.readString();
        invite_cid = in.readString();
        invite_uid = in.readString();
        invite_name = in.readString();
        share_type = in.readInt();
        share_cid = in.readString();
        share_uid = in.readString();
        share_name = in.readString();
        share_gid = in.readString();
        share_gname = in.readString();
        // Nested parcelables are read with their own class's loader, and each may come back null.
        noticeModel = in.readParcelable(NoticeModel.class.getClassLoader());
        sourceStr = in.readString();
        chatRecordTitle = in.readParcelable(MsgTxt.class.getClassLoader());
        chatRecordTarget = in.readParcelable(ChatTarget.class.getClassLoader());
        chatRecordList = in.createTypedArrayList(UIChatRecord.CREATOR);
        avCallMsgType = in.readInt();
        avCallFinished = in.readByte() != 0;
        duration = in.readLong();
        // Last on both sides. Any further field must be added to both methods at the same
        // position.
        rmsg = in.readParcelable(Rmsg.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel format that the parcel constructor reads back.
        dest.writeInt(msgType);
        dest.writeString(content);
        // writeTypedList writes elements without a class name and pairs with createTypedArrayList.
        // Elements are therefore rebuilt through the listed type's CREATOR.
        dest.writeTypedList(atTargetList);
        dest.writeTypedList(richTxts);
        dest.writeString(filePath);
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeByte(burn ? (byte) 1 : (byte) 0);
        dest.writeByte(cooperate ? (byte) 1 : (byte) 0);
        dest.writeSerializable(secretConfigData);
        dest.writeString(locationName);
        dest.writeString(addr);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(coordType);
        dest.writeString(imagePath);
        dest.writeString(exp_src);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeInt(imType);
        dest.writeString(entityName);
        dest.writeString(invite_cid);
        dest.writeString(invite_uid);
        dest.writeString(invite_name);
        dest.writeInt(share_type);
        dest.writeString(share_cid);
        dest.writeString(share_uid);
        dest.writeString(share_name);
        dest.writeString(share_gid);
        dest.writeString(share_gname);
        dest.writeParcelable(noticeModel, flags);
        dest.writeString(sourceStr);
        dest.writeParcelable(chatRecordTitle, flags);
        dest.writeParcelable(chatRecordTarget, flags);
        dest.writeTypedList(chatRecordList);
        dest.writeInt(avCallMsgType);
        dest.writeByte(avCallFinished ? (byte) 1 : (byte) 0);
        dest.writeLong(duration);
        dest.writeParcelable(rmsg, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgObject> CREATOR = new Creator<MsgObject>() {
        @Override
        public MsgObject createFromParcel(Parcel in) {
            return new MsgObject(in);
        }

        @Override
        public MsgObject[] newArray(int size) {
            return new MsgObject[size];
        }
    };
}
