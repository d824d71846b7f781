/*
 * Group-scoped member record built on UserInfo, adding a role code, an identity switch, device
 * online info, a rule tag and a total count. compareTo orders members by role order first. Among
 * equal roles, members with online info come before those without, and UserInfo ordering decides
 * when neither has it.
 */
package com.zalmevel.app.imlib.domain;

import com.zalmevel.app.imlib.utils.GroupMemberRoleHelper;

public class GroupMember extends UserInfo {
    /**
     * 用户角色
     *
     * @see GroupMemberRoleHelper
     */
    private int roleType = 0;

    /**
     *  开启身份状态，默认 0
     */
    private int identity_open_status = 0;

    private UiDeviceInfo onlineInfo;
    private int mRuleTag;
    private int mTotalCount;

    public GroupMember(String groupID, String uid, int roleType) {
        // The two remaining UserInfo arguments are passed as an empty string and null.
        super(groupID, uid, "", null);
        this.roleType = roleType;
    }

    public int getIdentity_open_status() {
        return identity_open_status;
    }

    public void setIdentity_open_status(int identity_open_status) {
        this.identity_open_status = identity_open_status;
    }

    public void setOnlineInfo(UiDeviceInfo onlineInfo) {
        this.onlineInfo = onlineInfo;
    }

    public UiDeviceInfo getOnlineInfo() {
        return onlineInfo;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public int getRoleType() {
        return roleType;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getRuleTag() {
        return mRuleTag;
    }

    public void setRuleTag(int ruleTag) {
        this.mRuleTag = ruleTag;
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    @Override
    public int compareTo(UserInfo other) {
        // 先按 roleType 排序，再按在线状态排序
        int rto = GroupMemberRoleHelper.getRoleTypeOrder(roleType);
        // Precondition: other must be a GroupMember; any other UserInfo subtype throws
        // ClassCastException here.
        GroupMember other2 = (GroupMember) other;
        if (rto != GroupMemberRoleHelper.getRoleTypeOrder(other2.roleType)) {
            // Returns the difference of the two role orders, so the member with the lower order
            // from GroupMemberRoleHelper sorts first.
            return GroupMemberRoleHelper.getRoleTypeOrder(roleType) - GroupMemberRoleHelper.getRoleTypeOrder(other2.roleType);
        } else {
            if (onlineInfo != null) {
                if (other2.onlineInfo == null) {
                    return -1;
                }

                // Both have online info, so UiDeviceInfo decides the order.
                return onlineInfo.compareTo(other2.onlineInfo);
            } else {
                if (other2.onlineInfo != null) {
                    return 1;
                }

                // 均无在线信息，走基类逻辑
                return super.compareTo(other);
            }
        }
    }
}
