/*
 * Holds one row of a conversation list and decides where it sorts, whether its draft has changed,
 * and how it is written to and read from a Parcel. compareTo groups rows by sortType, then by top,
 * then by a sort id from getSortId. That sort id is the largest of the last message id, the
 * session's sort id and the draft or pre-operate message id. draftChanged takes the newest draft
 * and reply target, stores them, and reports whether the row needs a refresh. Rows built by
 * CustomizeBuilder count as equal by id; all other rows by chatTarget.
 */
package com.zalmevel.app.imlib.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.app.imlib.callback.result.ExtInfo;
import com.zalmevel.app.imlib.callback.result.ExtSessionInfo;
import com.zalmevel.app.imlib.model.PreOperateMsg;
import com.zalmevel.app.imlib.model.WorkCondition;
import com.zalmevel.app.imlib.utils.CommonUtils;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.bean.IdentifyEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConversationItem implements Comparable<ConversationItem>, Parcelable {
    public boolean isDraftChange = false;
    public String id;
    /**
     * Pin level used by compareTo: a row with a higher positive value goes first, and rows that
     * both have 2 are also ordered by sysInfo.order.
     */
    public int top;
    public int topic;
    public  ChatTarget chatTarget;
    public String title;
    public String subTitle;
    public String remark;
    public long updateTime;
    /**
     * 显示的uri (not in the item's JSON: Gson can't make a Uri again, and the team panel's cached list is read back)
     */
    public transient Uri image;
    /**
     * 该会话最后一条消息
     */
    public String msgId;
    /**
     * 草稿
     */
    public ChatDraft draft;
    public UIMessage draftReplyTarget;
    public int draftReplyType;
    /**
     * Message id that getSortId uses in place of the pre-operate id while a draft is present;
     * draftChanged clears it once no draft state is left.
     */
    public String draft_msgid;
    /**
     * Set to the current time whenever draftChanged stores a new draft, and reset to 0 when the
     * draft is removed.
     */
    public long draftTime;
    public int unreadCount;

    public boolean showUnreadPoint;
    public boolean disturb;
    public String remindMsgId;
    public int remindType;
    public int sessionType;
    public boolean showRightArrow;
    public boolean showTime = true;
    /**
     * Primary sort group, checked before top. It may become null after readFromParcel when -1 was
     * written.
     */
    public ConversationSortType sortType = ConversationSortType.Default;
    public boolean needTop = true;
    public boolean calcUnreadCount = true;
    public String extra;

    /**
     * Boxed so that "unknown" (null) stays apart from true and false; writeValue and readValue in
     * the parcel methods keep the null.
     */
    public Boolean latestMsgReadStatus;
    public String groupId;
    public boolean isCurrentTeam;
    public PreOperateMsg preOperateMsg;
    /**
     * When true, equals compares id instead of chatTarget; only CustomizeBuilder.build sets it
     * here.
     */
    private boolean customizedItem;
    public boolean unableUnread;

    public String gt_id;
    public int delta_flag;

    public WorkState attendState;
    public SysInfo sysInfo;
    public ArrayList<IdentifyEmployee> identityEmployeeList;
    public WorkCondition workCondition;
    public ExtInfo extInfo;
    /**
     * Its sort_id can raise the sort id above the last message id (see getSortId).
     */
    public ExtSessionInfo session_ext;
    public String isAuthStatus;

    protected ConversationItem(Parcel in) {
        readFromParcel(in);
    }

    private static final boolean sortByLastMsgId = true;

    public ConversationItem() {

    }

    public boolean isCustomizedItem() {
        return customizedItem;
    }

    public void setCustomizedItem(boolean customizedItem) {
        this.customizedItem = customizedItem;
    }

    @Override
    public int compareTo(ConversationItem o) {
        // Rows in the same group are ordered by top and then by sort id. Rows in different groups
        // follow the group rules in the else branch.
        if (sortType == o.sortType) {
            int top = this.top;
            int oTop =  o.top;
            if (top == oTop) {
                // Both rows have top 2 and sysInfo: a larger order goes first, so order 5 returns
                // -1 against order 3.
                if(top == 2 && this.sysInfo != null && o.sysInfo !=null){
                    if(this.sysInfo.order > o.sysInfo.order){
                        return -1;
                    }
                    if(this.sysInfo.order < o.sysInfo.order){
                        return 1;
                    }
                    // If order and sort id both tie, the system group ids decide, passed
                    // other-first like the sort id below.
                    if(Objects.equals(getSortId(this), getSortId(o)) && this.chatTarget !=null && o.chatTarget !=null){
                        return CommonUtils.compare(o.chatTarget.getSysGroupId(),this.chatTarget.getSysGroupId());
                    }
                }
                // The other item's sort id goes first, so the order runs opposite to
                // CommonUtils.compare on its own.
                return CommonUtils.compare(getSortId(o), getSortId(this));
            } else {
                //置顶
                if (top > 0 && top > oTop) {
                    // Example: top 1 against top 0 returns -1, and top 0 against top 1 returns 1.
                    // A non-positive top never returns -1 here.
                    return -1;
                } else {
                    return 1;
                }
            }
        } else {
            // fixedInTop always goes before a row of any other group, and fixedInBottom always
            // goes after. A Default row goes before fixedInBottom and after fixedInTop.
            if (sortType == ConversationSortType.fixedInTop) {
                return -1;
            } else if (this.sortType == ConversationSortType.Default){
                if (o.sortType == ConversationSortType.fixedInTop){
                    return 1;
                } else if (o.sortType == ConversationSortType.fixedInBottom){
                    return -1;
                } else {
                    return CommonUtils.compare(getSortId(o), getSortId(this));
                }
            } else if (this.sortType == ConversationSortType.fixedInBottom) {
                return 1;
            } else {
                // Groups not handled above, such as a null sortType against a set one, fall back
                // to comparing sort ids.
                return CommonUtils.compare(getSortId(o), getSortId(this));
            }
        }
    }

    /**
     * Example: draft present with draft_msgid "120", msgId "100", session_ext.sort_id "150":
     * sortId starts at 120, msgId becomes max(100, 150) = 150, and the result is 150. Without a
     * draft, preOperateMsg.operate_msgid takes the draft id's place.
     */
    private long getSortId(ConversationItem item) {
        long sortId = 0;
        // 草稿ID或者预操作会话id
        if (item.draft != null) {
            sortId = NumberUtil.parseLong(item.draft_msgid);
        } else if (item.preOperateMsg != null) {
            sortId = NumberUtil.parseLong(item.preOperateMsg.operate_msgid);
        }
        // 最大的msgid
        long msgId = NumberUtil.parseLong(item.msgId);
        // 会话扩展信息中的排序id
        if (item.session_ext != null && !TextUtils.isEmpty(item.session_ext.sort_id)) {
            msgId = Math.max(msgId, NumberUtil.parseLong(item.session_ext.sort_id));
        }
        sortId = Math.max(msgId, sortId);
        return sortId;
    }

    /**
     * Same idea as getSortId but for time: the larger of updateTime and the draft time, or the
     * pre-operate time when there is no draft. Example: updateTime 1000 and draftTime 1500 give
     * 1500.
     */
    private long getSortTime(ConversationItem item) {
        long sortTime = 0;
        // 草稿或者预操作会话
        if (item.draft != null) {
            sortTime = item.draftTime;
        } else if (item.preOperateMsg != null) {
            sortTime = NumberUtil.parseLong(item.preOperateMsg.operate_tm);
        }
        // 最大的消息时间
        long updateTime = item.updateTime;
        return Math.max(updateTime, sortTime);
    }

    public static final Creator<ConversationItem> CREATOR = new Creator<ConversationItem>() {
        @Override
        public ConversationItem createFromParcel(Parcel in) {
            return new ConversationItem(in);
        }

        @Override
        public ConversationItem[] newArray(int size) {
            return new ConversationItem[size];
        }
    };

    @Override
    public int hashCode() {
        // Built from chatTarget alone, or -1 when it is null.
        return chatTarget == null ? -1 : chatTarget.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ConversationItem) {
            // Only this item's flag picks the rule. A customized item with an empty or null id
            // equals nothing.
            if (customizedItem) {
                return !TextUtils.isEmpty(this.id) && TextUtils.equals(this.id, ((ConversationItem)obj).id);
            }
            return chatTarget != null &&  chatTarget.equals(((ConversationItem)obj).chatTarget);
        }
        return false;
    }

    /**
     * 引用设置是否变化
     * @param oldReply 老的引用消息
     * @param replyTarget 新的引用消息
     */
    private boolean isReplyGroupsChange(UIMessage oldReply, UIMessage replyTarget){
        // Precondition: both messages are non-null. Only their relTopicGroups lists are compared.
        List<RelTopicGroupModel> old = oldReply.relTopicGroups;
        List<RelTopicGroupModel> now = replyTarget.relTopicGroups;

        if (old == null && now == null){
            return false;
        }
        if(old!=null && now!=null && old.isEmpty() && now.isEmpty()){
            return false;
        }
        // From here on both lists are non-null. Exactly one being null, or the sizes differing,
        // counts as a change.
        if ((old != null && now == null) || (old == null && now != null)){
            return true;
        }

        if (old != null && now != null && old.size() != now.size()){
            return true;
        }

        if (old != null && now != null && old == now){
            return false;
        }

        if (old != null && now != null){
            List<RelTopicGroupModel> oldCheckedGroups = new ArrayList<>();
            List<RelTopicGroupModel> newCheckedGroups = new ArrayList<>();

            // Only checked groups matter. Example: old has 3 groups with 2 checked and new has 3
            // with 1 checked, so this returns true before any ids are compared.
            int oldChecked = 0;
            for (RelTopicGroupModel o : old){
                if (o.checked){
                    oldChecked++;
                    oldCheckedGroups.add(o);
                }
            }

            int nowChecked = 0;
            for (RelTopicGroupModel n : now){
                if (n.checked){
                    nowChecked++;
                    newCheckedGroups.add(n);
                }
            }

            if (oldChecked != nowChecked) return true;

            if (oldChecked == nowChecked && oldChecked ==0){
                return false;
            }

            // Counts are equal and non-zero, so the group sets match only if every checked old
            // groupId appears among the checked new ones.
            for (RelTopicGroupModel model : oldCheckedGroups){
                boolean isInNew = false;
                for (RelTopicGroupModel newModel : newCheckedGroups){
                    if (model.groupId.equals(newModel.groupId)){
                        isInNew = true;
                    }
                }
                if (!isInNew){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 更新草稿及引用消息
     *
     * @param draft 草稿消息
     * @param replyTarget 引用消息
     * @param replyType 引用消息类型
     * @return 是否更新草稿
     */
    public boolean draftChanged(ChatDraft draft, UIMessage replyTarget, int replyType) {
        //草稿从有到无
        if (draft == null && (this.draft != null || this.draftReplyType != 0 || this.draftReplyTarget != null || this.draftTime != 0)) {
            // The new draft is gone but some draft state was set, so all of it is cleared.
            // draft_msgid is left as is, and a later call with a null draft clears it in the next
            // branch.
            this.draft = null;
            this.draftReplyTarget = null;
            this.draftReplyType = 0;
            this.draftTime = 0;
            return true;
        } else if (draft == null && !TextUtils.isEmpty(this.draft_msgid)) {
            //清除草稿消息id
            this.draft_msgid = null;
            return true;
        }
        //草稿和引用类型不变, 且引用消息相同或引用消息id相同, 视为未变化
        if ((Objects.equals(this.draft, draft) && Objects.equals(this.draftReplyType, replyType)) && ((Objects.equals(this.draftReplyTarget, replyTarget)) || (replyTarget != null && this.draftReplyTarget != null && Objects.equals(this.draftReplyTarget.id, replyTarget.id)))) {
            return false;
        } else if (Objects.equals(this.draft, draft) && draft != null && !(this.draftReplyTarget == null && replyTarget != null || this.draftReplyTarget != null && replyTarget == null || this.draftReplyTarget != null && (!TextUtils.equals(this.draftReplyTarget.id, replyTarget.id) || this.draftReplyType != replyType || (this.draftReplyTarget.rel_total != replyTarget.rel_total || this.draftReplyTarget.is_sync_all != replyTarget.is_sync_all) || isReplyGroupsChange(this.draftReplyTarget, replyTarget)))) {
            //草稿引用都没变
            return false;
        }
        String oldId = this.draftReplyTarget != null ? this.draftReplyTarget.id : null;
        String newId = replyTarget != null ? replyTarget.id : null;
        // Counts as a reply change when the type differs, or when the type is non-zero and the ids
        // differ. Example: type 1 on both sides with ids "a" and "b" gives true; type 0 on both
        // sides gives false whatever the ids.
        boolean reply_change = !(replyType == draftReplyType && (replyType == 0 || TextUtils.equals(oldId, newId)));
        // The reply fields are stored before the content check below, so they are updated even
        // when that check returns false.
        this.draftReplyTarget = replyTarget;
        this.draftReplyType = replyType;
        if (!Objects.equals(this.draft, draft) && draft != null && this.draft != null) {
            // Both drafts exist and differ as objects, but if the text is the same and the reply
            // did not change, the row is not refreshed.
            if (this.draft.content.equals(draft.content)&& !reply_change) {
                //草稿没变
                return false;
            }
            if (this.draftTime == 0) {
                this.draftTime = System.currentTimeMillis();
            }
        }
        this.draft = draft;
        // Every path that reaches here replaces the draft and stamps the current time.
        this.draftTime = System.currentTimeMillis();

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel exactly, because a Parcel is read back in
        // the order it was written. topic, delta_flag, isCurrentTeam, isAuthStatus, isDraftChange
        // and identityEmployeeList are not written, so a copy read back gets their default values.
        dest.writeString(this.id);
        dest.writeParcelable(this.chatTarget, flags);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.remark);
        dest.writeString(this.msgId);
        dest.writeParcelable(this.draft, flags);
        dest.writeParcelable(this.draftReplyTarget, flags);
        dest.writeInt(this.draftReplyType);
        dest.writeParcelable(this.image, flags);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.unreadCount);
        dest.writeByte(this.showUnreadPoint ? (byte) 1 : (byte) 0);
        dest.writeByte(this.disturb ? (byte) 1 : (byte) 0);
        dest.writeString(this.remindMsgId);
        dest.writeInt(this.remindType);
        dest.writeInt(this.sessionType);
        dest.writeByte(this.showRightArrow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showTime ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needTop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.calcUnreadCount ? (byte) 1 : (byte) 0);
        // Written as the enum ordinal, or -1 for null. Reordering ConversationSortType constants
        // changes what stored values mean.
        dest.writeInt(this.sortType == null ? -1 : this.sortType.ordinal());
        dest.writeString(this.extra);
        dest.writeByte(this.customizedItem ? (byte) 1 : (byte) 0);
        dest.writeValue(this.latestMsgReadStatus);
        dest.writeParcelable(this.attendState, flags);
        dest.writeParcelable(this.sysInfo, flags);
        dest.writeInt(this.top);
        dest.writeParcelable(this.workCondition, flags);
        dest.writeParcelable(this.extInfo, flags);
        dest.writeString(this.groupId);
        dest.writeParcelable(this.preOperateMsg, flags);
        dest.writeByte(this.unableUnread ? (byte) 1 : (byte) 0);
        dest.writeString(this.gt_id);
        dest.writeParcelable(this.session_ext, flags);
        dest.writeString(this.draft_msgid);
        dest.writeLong(this.draftTime);
    }

    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.chatTarget = source.readParcelable(ChatTarget.class.getClassLoader());
        this.title = source.readString();
        this.subTitle = source.readString();
        this.remark = source.readString();
        this.msgId = source.readString();
        this.draft = source.readParcelable(ChatDraft.class.getClassLoader());
        this.draftReplyTarget = source.readParcelable(UIMessage.class.getClassLoader());
        this.draftReplyType = source.readInt();
        this.image = source.readParcelable(Uri.class.getClassLoader());
        this.updateTime = source.readLong();
        this.unreadCount = source.readInt();
        this.showUnreadPoint = source.readByte() != 0;
        this.disturb = source.readByte() != 0;
        this.remindMsgId = source.readString();
        this.remindType = source.readInt();
        this.sessionType = source.readInt();
        this.showRightArrow = source.readByte() != 0;
        this.showTime = source.readByte() != 0;
        this.needTop = source.readByte() != 0;
        this.calcUnreadCount = source.readByte() != 0;
        int tmpSortType = source.readInt();
        // Turns the -1 written for a null sortType back into null; any other value indexes
        // values().
        this.sortType = tmpSortType == -1 ? null : ConversationSortType.values()[tmpSortType];
        this.extra = source.readString();
        this.customizedItem = source.readByte() != 0;
        this.latestMsgReadStatus = (Boolean) source.readValue(Boolean.class.getClassLoader());
        this.attendState = source.readParcelable(WorkState.class.getClassLoader());
        this.sysInfo = source.readParcelable(SysInfo.class.getClassLoader());
        this.top = source.readInt();
        this.workCondition = source.readParcelable(WorkCondition.class.getClassLoader());
        this.extInfo = source.readParcelable(ExtInfo.class.getClassLoader());
        this.groupId = source.readString();
        this.preOperateMsg = source.readParcelable(PreOperateMsg.class.getClassLoader());
        this.unableUnread = source.readByte() != 0;
        this.gt_id = source.readString();
        this.session_ext = source.readParcelable(ExtSessionInfo.class.getClassLoader());
        this.draft_msgid = source.readString();
        this.draftTime = source.readLong();
    }

    /**
     * Builds rows that stand for custom entries rather than a chatTarget. Unset options keep the
     * same defaults as ConversationItem, except extra, which starts as an empty string.
     */
    public static class CustomizeBuilder {

        private final String id;
        private final String title;
        private final String subTitle;
        private final Uri image;
        private int unreadCount;
        private boolean disturb;
        private boolean showUnreadPoint;
        private boolean unableUnread;
        private ConversationSortType sortType = ConversationSortType.Default;
        private boolean calcUnreadCount = true;
        private boolean showRightArrow = false;
        private boolean showTime = true;
        private boolean needTop = true;
        private String extra = "";
        private long updateTime;
        private String gt_id;
        private String groupId;

        public CustomizeBuilder(String id, String title, String subTitle, Uri image) {
            this.id = id;
            this.title = title;
            this.subTitle = subTitle;
            this.image = image;
        }

        public CustomizeBuilder unreadCount(int count) {
            this.unreadCount = count;
            return this;
        }

        public CustomizeBuilder updateTime(long time){
            this.updateTime = time;
            return this;
        }

        public CustomizeBuilder disturb(boolean disturb) {
            this.disturb = disturb;
            return this;
        }

        /**
         * Both flags are set together: whether to show the unread dot, and unableUnread.
         */
        public CustomizeBuilder showUnreadPoint(boolean show, boolean unableUnread) {
            this.showUnreadPoint = show;
            this.unableUnread = unableUnread;
            return this;
        }

        public CustomizeBuilder sortType(ConversationSortType sortType) {
            this.sortType = sortType;
            return this;
        }

        public CustomizeBuilder calcUnreadCount(boolean calcUnreadCount) {
            this.calcUnreadCount = calcUnreadCount;
            return this;
        }

        public CustomizeBuilder showRightArrow(boolean showRightArrow) {
            this.showRightArrow = showRightArrow;
            return this;
        }

        public CustomizeBuilder showTime(boolean showTime) {
            this.showTime = showTime;
            return this;
        }

        public CustomizeBuilder needTop(boolean needTop) {
            this.needTop = needTop;
            return this;
        }

        public CustomizeBuilder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public CustomizeBuilder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public ConversationItem build() {
            ConversationItem item = new ConversationItem();
            item.id = id;
            // Marks the row so that equals matches it by id, which makes a non-empty unique id
            // necessary for list lookups.
            item.customizedItem = true;
            item.title = title;
            item.subTitle = subTitle;
            item.image = image;
            item.unreadCount = unreadCount;
            item.disturb = disturb;
            item.showUnreadPoint = showUnreadPoint;
            item.unableUnread = unableUnread;
            item.sortType = sortType;
            item.calcUnreadCount = calcUnreadCount;
            item.showRightArrow = showRightArrow;
            item.showTime = showTime;
            item.updateTime = updateTime;
            item.needTop = needTop;
            item.extra = extra;
            item.groupId = groupId;
            item.gt_id = gt_id;
            return item;
        }
    }
}
