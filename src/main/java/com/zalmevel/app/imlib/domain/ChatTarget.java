/*
 * Identifies whom a conversation is with and classifies that target. Static factories set the
 * ConversationType and fill the matching ids: cid and uid for one-to-one chats, groupId with
 * optional type, mask and entityId for groups, and sysGroupId for system conversations. Predicates
 * compare cid and uid with fixed special values or test the low six groupMask bits. equals and
 * hashCode key groups on groupId, system targets on sysGroupId and the rest on type, cid and uid.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.model.User;

/**
 * The other side of a conversation: a user (cid/uid), a group (groupId with its type and mask
 * bits), or a system group (sysGroupId). Built through the static factories.
 */
public class ChatTarget implements Parcelable {

    /** Special accounts of the IM server (cid, uid). */
    private static final String SPECIAL_CID = "10000";
    private static final String HELPER_UID = "10000";
    private static final String OTHER_TEAM_FOLDER_UID = "10001";
    private static final String FILE_ASSISTANT_UID = "10005";
    private static final String MULTI_MSG_ASST_UID = "10006";
    /**
     * isRobot compares only the cid with this value, so any uid under it counts as a robot in a
     * single chat.
     */
    private static final String ROBOT_CID = "10003";
    /**
     * isCustomConsult needs both cid and uid to equal this value and does not look at the
     * conversation type.
     */
    private static final String CONSULT_ID = "3";

    /** Group mask bits. */
    private static final int MASK_INNER = 1;
    private static final int MASK_DEPT = 2;
    private static final int MASK_OUT = 4;
    private static final int MASK_ENTITY = 8;
    private static final int MASK_TOPIC = 16;
    /**
     * Bit 64 lies above SUPPORT_MASK_FILTER, so getSupportGroupMask drops it, and the cross checks
     * test it through isInclude instead.
     */
    private static final int MASK_CROSS = 64;
    /** Only the low six bits name the group kind (see GroupInfo.getSupportGroupMask). */
    private static final int SUPPORT_MASK_FILTER = 63;

    /**
     * Null after the no-arg constructor or a parcel holding -1; then isSingleChat and isGroup are
     * false and getId returns uid.
     */
    private ConversationType conversationType;
    private String cid;
    private String uid;
    private long groupId;
    private int groupType;
    private int groupMask;
    private String entityId;
    private long sysGroupId;
    private String name;
    private String draft;
    private boolean secretMode;
    private String secretToken;
    /**
     * Changes how isInnerUser and isOutUser classify a single chat; like name, draft, the secret
     * fields and the group fields, it plays no part in equals or hashCode.
     */
    private boolean otherTeam;

    public ChatTarget() {
    }

    private ChatTarget(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    /**
     * A one-to-one chat; the helper account (10000/10000) gives a HELPER conversation.
     */
    public static ChatTarget getSingleMsgTarget(String cid, String uid) {
        // TextUtils.equals treats two nulls as equal and a null against a string as unequal; for
        // example ("10000", "10000") gives HELPER, while ("10000", "10005") stays PRIVATE.
        boolean helper = TextUtils.equals(SPECIAL_CID, cid) && TextUtils.equals(HELPER_UID, uid);
        ChatTarget target = new ChatTarget(helper ? ConversationType.HELPER : ConversationType.PRIVATE);
        target.cid = cid;
        target.uid = uid;
        return target;
    }

    public static ChatTarget getSingleSecretMsgTarget(String cid, String uid) {
        ChatTarget target = getSingleMsgTarget(cid, uid);
        // The type is replaced after getSingleMsgTarget, so even the helper account's ids give a
        // SECRET_PRIVATE target here.
        target.conversationType = ConversationType.SECRET_PRIVATE;
        target.secretMode = true;
        return target;
    }

    public static ChatTarget getHelperMsgTarget() {
        ChatTarget target = getSingleMsgTarget(SPECIAL_CID, HELPER_UID);
        target.conversationType = ConversationType.HELPER;
        return target;
    }

    public static ChatTarget getOtherTeamTarget(String cid, String uid) {
        ChatTarget target = getSingleMsgTarget(cid, uid);
        // The type stays PRIVATE or HELPER from getSingleMsgTarget; only the flag marks the
        // target, which makes isOutUser true whatever the cid is.
        target.otherTeam = true;
        return target;
    }

    public static ChatTarget getOtherTeamFolder() {
        // OTHER_TEAM_FOLDER is outside isSingleChat, so isRobot, isInnerUser, isOutUser and
        // isMultiMsgAsst return false for this target even though cid and uid are set.
        ChatTarget target = new ChatTarget(ConversationType.OTHER_TEAM_FOLDER);
        target.cid = SPECIAL_CID;
        target.uid = OTHER_TEAM_FOLDER_UID;
        return target;
    }

    public static ChatTarget getSystemTarget(long sysGroupId) {
        ChatTarget target = new ChatTarget(ConversationType.SYSTEM);
        target.sysGroupId = sysGroupId;
        return target;
    }

    public static ChatTarget getGroupMsgTarget(long groupId) {
        ChatTarget target = new ChatTarget(ConversationType.GROUP);
        // groupMask starts at 0, so every group-kind check returns false until a mask comes from
        // another overload or setGroupMask.
        target.groupId = groupId;
        return target;
    }

    /**
     * This overload and the (long, int) one are told apart by argument types; a call with two int
     * arguments fits both and does not compile.
     */
    public static ChatTarget getGroupMsgTarget(int groupType, long groupId) {
        ChatTarget target = getGroupMsgTarget(groupId);
        target.groupType = groupType;
        return target;
    }

    public static ChatTarget getGroupMsgTarget(long groupId, int groupMask) {
        ChatTarget target = getGroupMsgTarget(groupId);
        target.groupMask = groupMask;
        return target;
    }

    public static ChatTarget getGroupMsgTarget(long groupId, int groupMask, String entityId) {
        ChatTarget target = getGroupMsgTarget(groupId, groupMask);
        target.entityId = entityId;
        return target;
    }

    public static boolean isMultiMsgAsst(String cid, String uid) {
        return TextUtils.equals(SPECIAL_CID, cid) && TextUtils.equals(MULTI_MSG_ASST_UID, uid);
    }

    /**
     * Text of a group notice/reply tip: the sender's name (when known) before the content.
     */
    public static String getReplyViewNoticeTip(ChatTarget target, UIMessage message, String content) {
        String text = content == null ? "" : content;
        String sender = message == null || message.sender == null ? null : message.sender.name;
        // For example, sender "Ann" with content "hi" gives "Ann: hi"; a missing name returns the
        // content alone, and a null content becomes "".
        if (!TextUtils.isEmpty(sender)) {
            return sender + ": " + text;
        }
        return text;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getCid() {
        return cid;
    }

    public String getUid() {
        return uid;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public int getGroupMask() {
        return groupMask;
    }

    public void setGroupMask(int groupMask) {
        this.groupMask = groupMask;
    }

    public String getEntityId() {
        return entityId;
    }

    public long getSysGroupId() {
        return sysGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Task (entity) id the conversation belongs to. */
    public void setTask_id(String taskId) {
        this.entityId = taskId;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setSecretMode(boolean secretMode) {
        this.secretMode = secretMode;
    }

    public void setSecretToken(String secretToken) {
        this.secretToken = secretToken;
    }

    public String getSecretToken() {
        return secretToken;
    }

    /**
     * Id for display: the group id of a group, the system group id of a system conversation, the
     * uid otherwise.
     */
    public String getId() {
        // A group with id 42 gives "42"; PRIVATE, SECRET_PRIVATE, HELPER, OTHER_TEAM_FOLDER and a
        // null type all fall through to uid, which may be null.
        if (conversationType == ConversationType.GROUP) {
            return String.valueOf(groupId);
        }
        if (conversationType == ConversationType.SYSTEM) {
            return String.valueOf(sysGroupId);
        }
        return uid;
    }

    public int getSupportGroupMask() {
        // Keeps the bits 1 through 32: a mask of 72 (64 | 8) gives 8, so the cross bit never
        // decides the group kind.
        return groupMask & SUPPORT_MASK_FILTER;
    }

    public boolean isInclude(int maskValue) {
        // True only when every bit of maskValue is set: with groupMask 72, isInclude(64) is true
        // but isInclude(68) is false, and isInclude(0) is always true.
        return maskValue == (groupMask & maskValue);
    }

    private boolean isGroup() {
        return conversationType == ConversationType.GROUP;
    }

    public boolean isSingleChat() {
        return conversationType == ConversationType.PRIVATE
                || conversationType == ConversationType.SECRET_PRIVATE
                || conversationType == ConversationType.HELPER;
    }

    /** A one-to-one chat with a real person (not a helper, robot or special account). */
    public boolean isRealPrivate() {
        if (conversationType != ConversationType.PRIVATE && conversationType != ConversationType.SECRET_PRIVATE) {
            return false;
        }
        // A new User is built from cid and uid on each call, and its isNormalUser decides, with
        // robots excluded by the cid test in isRobot.
        return new User(cid, uid).isNormalUser() && !isRobot();
    }

    public boolean isLoginUser() {
        return isSingleChat() && new User(cid, uid).isLoginUser();
    }

    public boolean isOtherTeam() {
        return otherTeam;
    }

    public boolean isRobot() {
        return isSingleChat() && TextUtils.equals(ROBOT_CID, cid);
    }

    public boolean isEteamsHelper() {
        // Has no type check, unlike isRobot: any target carrying cid 10000 and uid 10000 matches,
        // whatever its ConversationType.
        return TextUtils.equals(SPECIAL_CID, cid) && TextUtils.equals(HELPER_UID, uid);
    }

    public boolean isEteamsFileAssistant() {
        return TextUtils.equals(SPECIAL_CID, cid) && TextUtils.equals(FILE_ASSISTANT_UID, uid);
    }

    public boolean isMultiMsgAsst() {
        return isSingleChat() && isMultiMsgAsst(cid, uid);
    }

    public boolean isCustomConsult() {
        return TextUtils.equals(CONSULT_ID, cid) && TextUtils.equals(CONSULT_ID, uid);
    }

    /** A user of this team (cid 0 marks a user from outside). */
    public boolean isInnerUser() {
        // A null or empty cid gives false here, and isOutUser is also false unless otherTeam is
        // set, so such a single chat counts as neither.
        return isSingleChat() && !TextUtils.isEmpty(cid) && !"0".equals(cid) && !otherTeam;
    }

    public boolean isOutUser() {
        return isSingleChat() && ("0".equals(cid) || otherTeam);
    }

    public boolean isAllGroup() {
        // Kind checks compare the whole low six bits for equality: a mask of 1 or 65 is an all
        // group, but 9 (1 | 8) matches no kind check.
        return isGroup() && MASK_INNER == getSupportGroupMask();
    }

    public boolean isDeptGroup() {
        return isGroup() && MASK_DEPT == getSupportGroupMask();
    }

    public boolean isEntityGroup() {
        return isGroup() && MASK_ENTITY == getSupportGroupMask();
    }

    public boolean isOutGroup() {
        return isGroup() && MASK_OUT == getSupportGroupMask();
    }

    public boolean isOutAndEntity() {
        return isGroup() && (MASK_OUT | MASK_ENTITY) == getSupportGroupMask();
    }

    public boolean isOutAndTopic() {
        return isGroup() && (MASK_OUT | MASK_TOPIC) == getSupportGroupMask();
    }

    public boolean isEntityAndTopic() {
        return isGroup() && (MASK_ENTITY | MASK_TOPIC) == getSupportGroupMask();
    }

    /** A cross-system group (mask bit 64) that is neither entity nor topic group. */
    public boolean isSysCrossChat() {
        int support = getSupportGroupMask();
        // A mask of 64 leaves support 0 and returns true, as does 88 (support 24); 72 returns
        // false and is isCrossAndEntity instead.
        return isGroup() && isInclude(MASK_CROSS) && support != MASK_ENTITY && support != MASK_TOPIC;
    }

    public boolean isCrossAndEntity() {
        return isGroup() && isInclude(MASK_CROSS) && MASK_ENTITY == getSupportGroupMask();
    }

    public boolean isCrossAndTopic() {
        return isGroup() && isInclude(MASK_CROSS) && MASK_TOPIC == getSupportGroupMask();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatTarget)) {
            return false;
        }
        ChatTarget other = (ChatTarget) o;
        // If either side is a group both must be, and then only groupId counts; differences in
        // mask, type or name do not break equality.
        if (isGroup() || other.isGroup()) {
            return isGroup() && other.isGroup() && groupId == other.groupId;
        }
        // System targets match only other system targets with the same sysGroupId.
        if (conversationType == ConversationType.SYSTEM || other.conversationType == ConversationType.SYSTEM) {
            return conversationType == other.conversationType && sysGroupId == other.sysGroupId;
        }
        // The remaining kinds need the same type, so PRIVATE and SECRET_PRIVATE targets with
        // identical ids are unequal, while otherTeam is ignored.
        return conversationType == other.conversationType
                && TextUtils.equals(cid, other.cid) && TextUtils.equals(uid, other.uid);
    }

    @Override
    public int hashCode() {
        if (isGroup()) {
            // Follows the same split as equals, so equal targets share a hash; user targets leave
            // the type out, so PRIVATE and SECRET_PRIVATE with the same ids collide.
            return Long.hashCode(groupId);
        }
        if (conversationType == ConversationType.SYSTEM) {
            return 31 + Long.hashCode(sysGroupId);
        }
        return (cid == null ? 0 : cid.hashCode()) * 31 + (uid == null ? 0 : uid.hashCode());
    }

    @Override
    public String toString() {
        return "ChatTarget{" + conversationType + ", cid=" + cid + ", uid=" + uid + ", groupId=" + groupId
                + ", sysGroupId=" + sysGroupId + "}";
    }

    protected ChatTarget(Parcel in) {
        int type = in.readInt();
        // The type travels as its ordinal and is restored by indexing values(), so the
        // ConversationType constant order must match on both ends; -1 stands for a null type.
        conversationType = type == -1 ? null : ConversationType.values()[type];
        cid = in.readString();
        uid = in.readString();
        groupId = in.readLong();
        groupType = in.readInt();
        groupMask = in.readInt();
        entityId = in.readString();
        sysGroupId = in.readLong();
        name = in.readString();
        draft = in.readString();
        secretMode = in.readByte() != 0;
        secretToken = in.readString();
        otherTeam = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in exactly the order the Parcel constructor reads them; any added field
        // needs the same position on both sides.
        dest.writeInt(conversationType == null ? -1 : conversationType.ordinal());
        dest.writeString(cid);
        dest.writeString(uid);
        dest.writeLong(groupId);
        dest.writeInt(groupType);
        dest.writeInt(groupMask);
        dest.writeString(entityId);
        dest.writeLong(sysGroupId);
        dest.writeString(name);
        dest.writeString(draft);
        dest.writeByte(secretMode ? (byte) 1 : (byte) 0);
        dest.writeString(secretToken);
        dest.writeByte(otherTeam ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatTarget> CREATOR = new Creator<ChatTarget>() {
        @Override
        public ChatTarget createFromParcel(Parcel in) {
            return new ChatTarget(in);
        }

        @Override
        public ChatTarget[] newArray(int size) {
            return new ChatTarget[size];
        }
    };
}
