/*
 * Copies domain avatar and group-member objects into the flat Uni* data holders.
 * transform2UniGroupMember delegates its avatar to transform2UniAvatar. Both methods return null
 * for null input rather than an empty object.
 */
package com.zalmevel.app.imlib.domain.mapper;

import com.zalmevel.app.imlib.domain.AvatarInfo;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.unify.UniAvatarData;
import com.zalmevel.app.imlib.domain.unify.UniGroupMember;

public class UnifyDomainMapper {

    public UniAvatarData transform2UniAvatar(AvatarInfo avatarInfo) {
        if (avatarInfo != null) {
            UniAvatarData uniAvatarData = new UniAvatarData();
            // The Uri avatar is stored as its string form. When it is null, path is left unset,
            // while name and color are still copied.
            if (avatarInfo.avatar != null) {
                uniAvatarData.path = avatarInfo.avatar.toString();
            }
            uniAvatarData.showName = avatarInfo.name;
            uniAvatarData.showColor = avatarInfo.color;
            return uniAvatarData;
        }
        return null;
    }

    public UniGroupMember transform2UniGroupMember(GroupMember groupMember) {
        if (groupMember != null) {
            UniGroupMember uniGroupMember = new UniGroupMember();
            uniGroupMember.cid = groupMember.getCid();
            uniGroupMember.uid = groupMember.getUid();
            uniGroupMember.roleType = groupMember.getRoleType();
            uniGroupMember.name = groupMember.getName();
            uniGroupMember.pinyin = groupMember.getPinyin();
            uniGroupMember.logogram = groupMember.getLogogram();
            // A member with null avatar info gets a null avatar, because transform2UniAvatar
            // returns null in that case.
            uniGroupMember.avatar = transform2UniAvatar(groupMember.getAvatarInfo());
            // Gender goes through String.valueOf, so a numeric gender arrives as text such as "1".
            uniGroupMember.gender = String.valueOf(groupMember.getGender());
            uniGroupMember.team = groupMember.getTeam();
            uniGroupMember.reminder = groupMember.getReminder();
            uniGroupMember.isRobot = groupMember.isRobot();
            uniGroupMember.department = groupMember.getDepartment();
            uniGroupMember.position = groupMember.getPosition();
            uniGroupMember.subCompany = groupMember.getSubCompany();
            uniGroupMember.mobile = groupMember.getMobile();
            uniGroupMember.telephone = groupMember.getTelephone();
            uniGroupMember.jobNum = groupMember.getJobNum();
            uniGroupMember.extendMap = groupMember.getExtendMap();
            return uniGroupMember;
        }
        return null;
    }
}
