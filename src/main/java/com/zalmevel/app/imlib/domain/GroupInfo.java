/*
 * Holds one chat group's settings, works out what kind of group it is from bit tests on mask, and
 * carries the record across Android parcels. Every kind check goes through getSupportGroupMask,
 * which keeps only the low six bits (mask & 63) and compares the result for equality, so each kind
 * check matches exactly one combination of those bits. isInclude instead tests single bits,
 * including bit 64, which the filter drops. writeToParcel and readFromParcel must list the same
 * fields in the same order, because the parcel is read by position. isShowDisableView puts
 * business-kit service switches on top of isDisableWords, which depends on roleType.
 */
package com.zalmevel.app.imlib.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.callback.result.ExtInfo;
import com.zalmevel.app.imlib.callback.result.TopicInfo;
import com.zalmevel.app.imlib.domain.mapper.GroupMapper;
import com.zalmevel.app.imlib.model.Group;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组信息
 */
public class GroupInfo implements Parcelable {
    //群组ID
    public long groupId;
    //群组ID18n
    public String entityId;
    //群组名字
    public String groupName;
    //群组头像
    public Uri avatar;
    //群组状态，默认1
    public int state = 1;
    //群类型
    public int type;
    //群主信息
    public UserInfo host;
    //群所支持的功能组合类型
    public int mask;
    //当前群成员数量
    public int memberCount;
    //群公告信息
    public String announce;
    //当前用户群角色
    public int roleType;
    //群成员列表
    public List<GroupMember> groupMemberList = new ArrayList<>();

    //备注信息
    public String remark;

    //创建时间
    public long createTime;

    //最大群规模
    public long maxNum;

    /**
     * 是显示成员昵称
     */
    public boolean showMemberName;
    /**
     * 是勿扰群
     */
    public boolean disturb;
    //模块从哪儿来
    public String module;
    // 您是否为内部成员
    public boolean isIdentityAble;
    //通用设置开关 00000001
    public String commonOnOff = "00000001";
    //群消息已读功能
    public boolean groupMsgRead = true;
    //群分享
    public boolean groupShare = true;
    //匿名功能功能
    public boolean groupAnonymous = true;
    //允许外部人搜索
    public boolean groupOtherSearch = false;
    //允许申请加入
    public boolean applyJoin = true;
    //群内可搜索
    public boolean groupInnerSearch = true;
    //群可被搜索到
    public boolean groupSearchShowSquare = false;
    //管理邀请加入
    public boolean manageInviteJoin = false;
    //群认证功能
    public boolean groupOpenAuthentication = false;
    //群主管理可编辑
    public boolean groupManageModify = true;
    //群@所有人
    public boolean groupAtAll = false;
    //群关联主体
    public boolean groupRelateEntity = false;
    //群禁言
    public boolean groupDisableWords = false;
    //新成员可查看历史消息
    public boolean groupNewMemberSeeHistory = true;
    //外部群成员
    public boolean groupEnableOuterJoin = true;
    //是否有群规则
    public boolean hasGroupRules = false;
    //是否有私密话题
    public boolean isPrivateTopic = false;
    //是否存在置顶消息
    public boolean hasTopMsg;
    //是否仅群主和管理员可置顶消息
    public boolean isOnlyOwnerOrManagerCanTopMsg;
    //群解散时间
    public long destroy_time;

    //部门ID
    public String corpId;
    //@所有人是否本人认证
    public boolean isGroupAtIdentity = true;
    //@所有人本人认证权限仅管理员
    public boolean isGroupOnlyAdminAtIdentity = false;
    //仅管理员发言
    public boolean isGroupSettingOnlyRead = false;
    //仅群主或管理员可设置机器人
    public boolean isAdminOrManagerSetRobot = false;
    //是否开启群机器人
    public boolean isOpenGroupRobot = false;
    //话题结束提醒
    public boolean isTopicEndRemind = true;


    //ip创建真实群主uid
    public String real_host_uid;
    //ip创建真实群主cid
    public String real_host_cid;
    //置顶状态
    public int top;
    //关联话题
    public TopicInfo topic;
    //群扩展属性
    public ExtInfo ext;
    //群历史信息可见设置
    public int history;
    //后台后订阅的微帖话题
    public String gt_id;

    /**
     * 与mask做与运算，得到当前支持的群类型
     */
    private int supportGroupMaskFilter = 63;

    /**
     * True when bit 64 of mask is set. Bit 64 lies outside supportGroupMaskFilter, so it can sit
     * alongside any group kind: mask 72 gives true here and still gives 8 from
     * getSupportGroupMask.
     */
    public boolean isInclude () {
        return 64 == (mask & 64);
    }

    public GroupInfo() {

    }

    /**
     * Sets only the id and type; every other field keeps its declared default, for example state 1
     * and an empty groupMemberList.
     */
    public GroupInfo(long groupId,int type) {
        this.groupId = groupId;
        this.type = type;
    }

    /**
     * 是否支持实体群消息的展示和发送
     */
    public boolean isEntityGroup() {
        // This is equality, not a bit test. Mask 8 or 72 passes (72 & 63 = 8), but mask 12 fails
        // here and is reported by isOutAndEntity instead.
        return 8 == getSupportGroupMask();
    }

    /**
     * 是否支持出区群消息的发送
     */
    public boolean isOutGroup() {
        return 4 == getSupportGroupMask();
    }
    /**
     * 是否支持实体和出区群消息的发送
     */
    public boolean isOutAndEntity() {
        return 12 == getSupportGroupMask();
    }
    /**
     * 是否支持出区和话题群消息的发送
     */
    public boolean isOutAndTopic() {
        return 20 == getSupportGroupMask();
    }

    /**
     * 是否支持实体和话题群消息的发送
     */
    public boolean isEntityAndTopic() {
        return 24 == getSupportGroupMask();
    }


    /**
     * 是否是小助手群
     */
    public boolean isAssistantGroup(){
        // Unlike the other kind checks, this reads type, not mask.
        return this.type == 1;
    }


    /**
     * 是否是部门群
     */
    public boolean isDepteGroup() {
        return 2 == getSupportGroupMask();
    }

    /**
     * 是否是关联部门群
     */
    public boolean isRelativeDepteGroup() {
        // Needs the whole mask to be exactly 130. 130 & 63 = 2 satisfies isDepteGroup, while 194
        // (130 plus bit 64) also gives 2 there but fails this check.
        return isDepteGroup() && mask == 130;
    }

    /**
     * 是否是话题群
     */
    public boolean isTopicGroup() {
        return 16 == getSupportGroupMask();
    }

    /**
     * 是否是内部群
     */
    public boolean isAllGroup() {
        return 1 == getSupportGroupMask();
    }

    /**
     * 是否包含指定的群类型掩码
     *
     * @param maskValue 群类型掩码
     */
    public boolean isInclude(int maskValue) {
        // Passes when every bit of maskValue is set in mask: mask 12 with maskValue 4 gives 12 & 4
        // = 4, so true. A maskValue of 0 always passes.
        return maskValue == (mask & maskValue);
    }

    public static GroupInfo fromGroup(Group group) {
        // Builds a new GroupMapper on each call; GroupMapper.transform does the conversion of each
        // field.
        return new GroupMapper().transform(group);
    }

    public List<User> getNeed_inviters() {
        return need_inviters;
    }

    public void setNeed_inviters(List<User> need_inviters) {
        this.need_inviters = need_inviters;
    }

    public String getInviter_id18n() {
        return inviter_id18n;
    }

    public void setInviter_id18n(String inviter_id18n) {
        this.inviter_id18n = inviter_id18n;
    }

    /**
     * These two fields are not written to the parcel, and neither is groupMemberList. A copy
     * rebuilt from a parcel therefore has need_inviters and inviter_id18n null and an empty member
     * list.
     */
    private List<User> need_inviters;
    private String inviter_id18n;

    /**
     * 判断是否是结束的话题状态
     *
     * @return true:话题消失，需要重新获取话题详情
     */
    public boolean isEndTopicStatus() {
        // Returns false before ext.status is read when the support mask is not exactly 16 or when
        // ext is missing.
        if (isTopicGroup() && ext != null) {
            if (2 == ext.status) {
                return true;
            }
        }
        return false;
    }


    /**
     * 是否应该显示话题控制面板和聊天配置设定
     */
    public boolean isShowTopicDetailViews() {
        // True only when ext is present and memberCount is zero or more; a negative memberCount
        // hides the views even when ext is set.
        return !(ext == null || memberCount < 0);
    }

    public int getSupportGroupMask() {
        // Keeps only the bits that supportGroupMaskFilter (63) allows: mask 130 yields 2, and mask
        // 72 yields 8.
        return mask & supportGroupMaskFilter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format, and readFromParcel reads the same sequence
        // back. A field added, removed or moved must change both methods together, or every later
        // field is read from the wrong position. Each boolean goes out as one byte, 1 or 0.
        dest.writeLong(this.groupId);
        dest.writeInt(this.type);
        dest.writeParcelable(this.host, flags);
        dest.writeInt(this.memberCount);
        dest.writeByte(this.showMemberName ? (byte) 1 : (byte) 0);
        dest.writeByte(this.disturb ? (byte) 1 : (byte) 0);
        dest.writeString(this.announce);
        dest.writeInt(this.roleType);
        dest.writeString(this.module);
        dest.writeString(this.entityId);
        dest.writeInt(this.mask);
        dest.writeParcelable(this.avatar, flags);
        dest.writeString(this.groupName);
        dest.writeString(this.remark);
        dest.writeLong(this.createTime);
        dest.writeLong(this.maxNum);
        dest.writeString(this.commonOnOff);
        dest.writeByte( this.groupMsgRead ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupAnonymous ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupOtherSearch ? (byte) 1 : (byte) 0);
        dest.writeByte( this.applyJoin ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupInnerSearch ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupSearchShowSquare ? (byte) 1 : (byte) 0);
        dest.writeByte( this.manageInviteJoin ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupManageModify ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupAtAll ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupRelateEntity ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupDisableWords ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupShare ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupNewMemberSeeHistory ? (byte) 1 : (byte) 0);
        dest.writeByte( this.groupEnableOuterJoin ? (byte) 1 : (byte) 0);
        dest.writeLong(this.destroy_time);
        dest.writeString(this.corpId);
        dest.writeByte( this.groupOpenAuthentication ? (byte) 1 : (byte) 0);
        dest.writeByte( this.hasGroupRules ? (byte) 1 : (byte) 0);
        dest.writeByte( this.isPrivateTopic ? (byte) 1 : (byte) 0);
        dest.writeByte( this.hasTopMsg ? (byte) 1 : (byte) 0);
        dest.writeByte( this.isOnlyOwnerOrManagerCanTopMsg ? (byte) 1 : (byte) 0);
        dest.writeString(this.real_host_cid);
        dest.writeString(this.real_host_uid);
        dest.writeInt(this.top);
        // A null host, avatar, topic or ext is written as a null marker and comes back as null.
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.ext, flags);
        dest.writeInt(this.history);
        dest.writeByte(this.isIdentityAble ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGroupAtIdentity ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGroupOnlyAdminAtIdentity ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGroupSettingOnlyRead ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAdminOrManagerSetRobot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOpenGroupRobot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTopicEndRemind ? (byte) 1 : (byte) 0);
        dest.writeString(this.gt_id);
        // state is written last, so it must be read last.
        dest.writeInt(this.state);
    }

    /**
     * Overwrites fields in place, so it can refill an existing instance as well as serve the
     * Parcel constructor. Any nonzero byte becomes true.
     */
    public void readFromParcel(Parcel source) {
        this.groupId = source.readLong();
        this.type = source.readInt();
        // Each nested Parcelable is read with its own class's loader so that its CREATOR can be
        // found.
        this.host = source.readParcelable(UserInfo.class.getClassLoader());
        this.memberCount = source.readInt();
        this.showMemberName = source.readByte() != 0;
        this.disturb = source.readByte() != 0;
        this.announce = source.readString();
        this.roleType = source.readInt();
        this.module = source.readString();
        this.entityId = source.readString();
        this.mask = source.readInt();
        this.avatar =source.readParcelable(Uri.class.getClassLoader());
        this.groupName = source.readString();
        this.remark = source.readString();
        this.createTime = source.readLong();
        this.maxNum = source.readLong();
        this.commonOnOff = source.readString();
        this.groupMsgRead = source.readByte() != 0;
        this.groupAnonymous =  source.readByte() != 0;
        this.groupOtherSearch =  source.readByte() != 0;
        this.applyJoin =  source.readByte() != 0;
        this.groupInnerSearch =  source.readByte() != 0;
        this.groupSearchShowSquare =  source.readByte() != 0;
        this.manageInviteJoin =  source.readByte() != 0;
        this.groupManageModify =  source.readByte() != 0;
        this.groupAtAll =  source.readByte() != 0;
        this.groupRelateEntity =  source.readByte() != 0;
        this.groupDisableWords =  source.readByte() != 0;
        this.groupShare =  source.readByte() != 0;
        this.groupNewMemberSeeHistory =  source.readByte() != 0;
        this.groupEnableOuterJoin =  source.readByte() != 0;
        this.destroy_time = source.readLong();
        this.corpId = source.readString();
        this.groupOpenAuthentication = source.readByte() != 0;
        this.hasGroupRules = source.readByte() != 0;
        this.isPrivateTopic = source.readByte() != 0;
        this.hasTopMsg = source.readByte() != 0;
        this.isOnlyOwnerOrManagerCanTopMsg = source.readByte() != 0;
        this.real_host_cid = source.readString();
        this.real_host_uid = source.readString();
        this.top = source.readInt();
        this.topic = source.readParcelable(TopicInfo.class.getClassLoader());
        this.ext = source.readParcelable(ExtInfo.class.getClassLoader());
        this.history = source.readInt();
        this.isIdentityAble = source.readByte() != 0;
        this.isGroupAtIdentity = source.readByte() != 0;
        this.isGroupOnlyAdminAtIdentity = source.readByte() != 0;
        this.isGroupSettingOnlyRead = source.readByte() != 0;
        this.isAdminOrManagerSetRobot = source.readByte() != 0;
        this.isOpenGroupRobot = source.readByte() != 0;
        this.isTopicEndRemind = source.readByte() != 0;
        this.gt_id = source.readString();
        this.state = source.readInt();
    }

    public boolean isDisableWords(){
        // Blocks only members whose roleType GroupMemberRoleHelper does not count as host or
        // admin; groupDisableWords never blocks a host or admin.
        if (groupDisableWords && !GroupMemberRoleHelper.isGroupHostOrAdmin(roleType)){
            return true;
        }
        return false;
    }
    public boolean isShowDisableView() {
        // When no IGetBusinessKitService is found, the service checks are skipped and the answer
        // comes from isDisableWords alone.
        IGetBusinessKitService businessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (businessKitService != null) {
            // With chat info switched off, input is disabled whatever the roleType.
            if (!businessKitService.isChatInfoOpen()) {
                return true;
            }
            // This rule applies only when groupId is nonzero: with chat info on, the view is also
            // disabled when group info is not enabled.
            if(groupId != 0 && businessKitService.isChatInfoOpen() && !businessKitService.isGroupInfoEnable()) {
                return true;
            }
        }
        return isDisableWords();
    }

    protected GroupInfo(Parcel in) {
        // Field initializers have already run when readFromParcel is called, so fields that are
        // not in the parcel keep their declared defaults.
        readFromParcel(in);
    }

    /**
     * Parcel uses this to rebuild instances through the protected constructor.
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
