/*
 * Maps numeric group member role codes to display labels, colour resources, permission checks and
 * sort ranks, and reads host and admin details out of member lists. Role 3 is the host and role 2
 * the admin throughout, so the edit, kick and admin helpers all rest on those two codes.
 * splitAddAndDeleteAdmins compares an earlier admin list, such as one built by getGroupAdminList,
 * with an edited list to find who gained or lost the admin role. Every method is static and keeps
 * no state.
 */
package com.zalmevel.app.imlib.utils;

import android.text.TextUtils;

import com.zalmevel.app.imlib.R;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/*
 * Description:群成员角色帮助类
 */
public class GroupMemberRoleHelper {

    /**
     * 根据角色获取标签
     */
    public static String getTagByRole(int roleType) {
        // Each label is looked up in LanguageUtil by text id, with the Chinese string as fallback.
        // Any role not listed here, including 1, yields an empty string, so callers show no tag.
        switch (roleType) {
            case 3:
                return LanguageUtil.getTextFromId("57301", "群主");
            case 2:
                return LanguageUtil.getTextFromId("57300", "管理员");
            case 5:
                return LanguageUtil.getTextFromId("68276", "负责人");
            case 4:
                return LanguageUtil.getTextFromId("68275", "客户");
        }
        return "";
    }

    /**
     * 获取标签颜色
     *
     * @param roleType roleType
     * @return int
     */
    public static int getColorByRole(int roleType) {
        // Roles without a colour of their own fall back to the platform transparent colour, so the
        // tag background disappears instead of failing.
        switch (roleType) {
            case 5: // 负责人
                return R.color.et_member_role_manager_bg;
            case 3: // 群主
                return R.color.et_member_role_host_bg;
            case 2: // 管理员
                return R.color.et_member_role_admin_bg;
            case 4: // 客户
                return R.color.et_member_role_customer_bg;
        }
        return android.R.color.transparent;
    }

    /**
     * 是否允许编辑群头像
     * 群主、管理员 允许编辑
     */
    public static boolean canEditGroupAvatar(GroupInfo groupInfo) {
        // The role check applies only when groupManageModify is set. When it is clear, every
        // member may edit, whatever the role. The name and announcement checks below follow the
        // same rule.
        if (groupInfo.groupManageModify) {
            return isGroupHostOrAdmin(groupInfo.roleType);
        } else {
            return true;
        }
    }

    /**
     * 是否允许编辑群名称
     * 群主、管理员 允许编辑
     */
    public static boolean canEditGroupName(GroupInfo groupInfo) {
        if (groupInfo.groupManageModify) {
            return isGroupHostOrAdmin(groupInfo.roleType);
        } else {
            return true;
        }
    }

    /**
     * 是否允许编辑公告
     * 群主、管理员 允许编辑
     */
    public static boolean canEditGroupAnnounce(GroupInfo groupInfo) {
        if (groupInfo.groupManageModify) {
            return isGroupHostOrAdmin(groupInfo.roleType);
        } else {
            return true;
        }
    }

    /**
     * 是否是群主或者管理员
     */
    public static boolean isGroupHostOrAdmin(int roleType) {
        // Same condition as canKickGroupMember: both accept only roles 3 and 2.
        return roleType == 3 || roleType == 2;
    }

    public static boolean isGroupHost(int roleType) {
        return roleType == 3;
    }

    public static boolean isGroupAdmin(int roleType) {
        return roleType == 2;
    }

    /**
     * 获取群主名称
     */
    public static String getGroupHostName(List<GroupMember> groupMembers) {
        if (groupMembers != null) {
            // Returns the first member with role 3. A null list, or a list with no host, yields
            // the localized fallback text.
            for (GroupMember groupMember : groupMembers) {
                if (groupMember.getRoleType() == 3) {
                    return groupMember.getName();
                }
            }
        }
        return LanguageUtil.getTextFromId("57311", "无");
    }

    /**
     * 获取群管理员名称
     */
    public static String getGroupAdminName(List<GroupMember> groupMembers) {
        if (groupMembers != null) {
            StringBuilder builder = new StringBuilder();
            // needComma puts a comma before every name after the first, so admins A and B give
            // "A,B" with no trailing comma.
            boolean needComma = false;
            for (GroupMember groupMember : groupMembers) {
                if (groupMember.getRoleType() == 2) {
                    if (needComma) {
                        builder.append(",");
                    }
                    builder.append(groupMember.getName());
                    needComma = true;
                }

            }

            // An empty builder means no member had role 2. That case and a null list both return
            // the same localized fallback.
            if (TextUtils.isEmpty(builder.toString())) {
                return LanguageUtil.getTextFromId("65940", "未设置");
            } else {
                return builder.toString();
            }
        }
        return LanguageUtil.getTextFromId("65940", "未设置");
    }

    /**
     * 拿到管理员列表
     */
    public static List<GroupMember> getGroupAdminList(List<GroupMember> groupMemberList) {
        // Always returns a new non-null list, empty for a null input, with admins kept in input
        // order.
        List<GroupMember> list = new ArrayList<>();
        if (groupMemberList != null) {

            for (GroupMember groupMember : groupMemberList) {
                if (groupMember.getRoleType() == 2) {
                    list.add(groupMember);
                }
            }
        }
        return list;
    }

    /**
     * 拆分出来新增和删除的管理员列表
     *
     * @param groupAdminList   原来的管理员列表
     * @param currentAdminList 当前的管理员列表
     * @return "add" 为新增列表，"delete" 为删除列表
     */
    public static Map<String, List<GroupMember>> splitAddAndDeleteAdmins(List<GroupMember> groupAdminList, List<GroupMember> currentAdminList) {
        List<GroupMember> addList = new ArrayList<>();
        List<GroupMember> deleteList = new ArrayList<>();
        Map<String, List<GroupMember>> map = new HashMap<>();
        // Both lists go into the map before being filled, so callers always find the "add" and
        // "delete" keys, even when both inputs are null or empty and nothing is added.
        map.put("add", addList);
        map.put("delete", deleteList);

        // The first two branches handle one side being empty by copying the other side whole. Only
        // when both sides are non-empty does the nested scan below run.
        if ((groupAdminList == null || groupAdminList.size() == 0) && (currentAdminList != null && currentAdminList.size() > 0)) {
            //如果原来管理员列表为空，则当前管理员列表均为需要新增的
            addList.addAll(currentAdminList);
        } else if ((groupAdminList != null && groupAdminList.size() > 0) && (currentAdminList == null || currentAdminList.size() == 0)) {
            //如果当前管理员列表为空，则原来管理员列表均为需要删除的
            deleteList.addAll(groupAdminList);
        } else if (groupAdminList != null && currentAdminList != null) {
            //原来的去找当前没存在的
            for (GroupMember groupMember : groupAdminList) {
                boolean exists = false;
                for (GroupMember currentGroupMember : currentAdminList) {
                    // Two members match only if both cid and uid are equal, and Objects.equals
                    // lets a null id match a null id. For old [A,B] and current [B,C], A goes to
                    // delete and C goes to add, while B is in neither list.
                    if (Objects.equals(groupMember.getCid(), currentGroupMember.getCid()) && Objects.equals(groupMember.getUid(), currentGroupMember.getUid())) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    //当前列表没有这个人，则代表要被删除
                    deleteList.add(groupMember);
                }
            }

            //当前的去找原来没存在的
            for (GroupMember groupMember : currentAdminList) {
                boolean exists = false;
                for (GroupMember currentGroupMember : groupAdminList) {
                    if (Objects.equals(currentGroupMember.getCid(), groupMember.getCid()) && Objects.equals(currentGroupMember.getUid(), groupMember.getUid())) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    //原始列表没有这个人，则代表要被添加
                    addList.add(groupMember);
                }
            }
        }
        return map;
    }

    /**
     * 当前用户是否可以将该成员踢出群
     *
     * @param roleType 当前用户角色
     */

    public static boolean canKickGroupMember(int roleType) {
        return roleType == 3 || roleType == 2;
    }

    /**
     * Gives a sort rank where lower comes first: host 1, admin 2, role 5 as 3, role 4 as 4, role 1
     * as 5, and 6 for any other code, so unknown roles sort last.
     */
    public static int getRoleTypeOrder(int roleType) {
        switch (roleType) {
            case 3: //群主
                return 1;
            case 2: // 管理员
                return 2;
            case 5: //负责人
                return 3;
            case 4: //客户
                return 4;
            case 1:
                return 5;
        }
        return 6;
    }
}
