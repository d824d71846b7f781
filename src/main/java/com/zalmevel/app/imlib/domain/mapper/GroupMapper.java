/*
 * Converts a server Group model into a GroupInfo, copying plain fields and decoding the integer
 * on_off switch word into boolean flags. transform first stores the binary string of on_off in the
 * commonOnOff field and only then calls the instance flag readers, which all read that field, so
 * the assignment must come before them. Each reader takes one character counted from the right
 * through getCharAt. Position 1 is the lowest bit, and any position past the string's length reads
 * as "0".
 */
package com.zalmevel.app.imlib.domain.mapper;

import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.Group;
import com.zalmevel.app.util.AppCommonParams.Config;

import java.util.Objects;

/**
 * 类型转换
 */
public class GroupMapper {
    /**
     * Holds the binary on_off string of the most recent transform call. Before any transform it is
     * "00000001", so isGroupAnonymous returns true, and every reader that tests for "0" also
     * returns true.
     */
    private String commonOnOff = "00000001";

    public GroupInfo transform(Group group) {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.state = group.getState();
        groupInfo.groupId = group.getGroup_id();
        groupInfo.module = group.getModule();
        groupInfo.mask = group.getMask();
        groupInfo.entityId = group.getTask_id();
        // A task id of "0" is normalised to an empty string; any other value, including null, is
        // kept as it is.
        if ("0".equals(groupInfo.entityId)) {
            groupInfo.entityId = "";
        }
        groupInfo.type = group.getType();
        // A null or empty avatar gives a null Uri. Otherwise the avatar key becomes a thumbnail
        // URL with a parameter derived from mask, so mask must already be assigned above this
        // line.
        groupInfo.avatar = TextUtils.isEmpty(group.getAvatar()) ? null : Uri.parse(
                WeaverIMClient.getFileUrlGenerator().getImageThumbnailUrl(group.getAvatar(), WeaverIMClient
                        .getGroupSysIdParam(groupInfo.mask)));
        groupInfo.groupName = group.getName();
        groupInfo.memberCount = group.getUser_num();
        groupInfo.announce = group.getAnnounce();
        groupInfo.createTime = group.getCreate_time();
        groupInfo.destroy_time = group.getDestroy_time();
        groupInfo.host = new UserInfo(group.getHost_cid(), group.getHost_uid(), null, null);
        groupInfo.commonOnOff = commonOnOff = transformOnOff(group.getOn_off());
        groupInfo.groupMsgRead = Objects.equals(1, group.getRs_onoff());
        groupInfo.groupAnonymous = isGroupAnonymous();
        groupInfo.groupOtherSearch = isGroupOtherSearch();
        groupInfo.applyJoin = isApplyJoin();
        groupInfo.groupInnerSearch = isGroupInnerSearch();
        groupInfo.groupSearchShowSquare = isGroupSearchShowInSquare();
        groupInfo.manageInviteJoin = isManageInviteJoin();
        groupInfo.groupManageModify = isGroupManageModify();
        groupInfo.groupAtAll = isGroupAtAll();
        groupInfo.groupRelateEntity = isGroupRelateEntity();
        groupInfo.groupDisableWords = isGroupDisableWords();
        groupInfo.groupEnableOuterJoin = isEnableOuterJoin();
        groupInfo.groupOpenAuthentication = isGroupOpenAuth();
        groupInfo.hasGroupRules = hasGroupRules();
        groupInfo.isPrivateTopic = isPrivateTopic();
        groupInfo.hasTopMsg = hasTopMsg();
        groupInfo.isOnlyOwnerOrManagerCanTopMsg = isOnlyOwnerOrManagerCanTopMsg();
        groupInfo.groupShare = isGroupShare();
        groupInfo.groupNewMemberSeeHistory = isNewMemberSeeHistory();
        // A max_num of 0 or less falls back to Config.maxCount.
        groupInfo.maxNum = group.getMax_num() > 0 ? group.getMax_num() : Config.maxCount;
        groupInfo.corpId = group.getCorp_id();
        groupInfo.ext = group.getExt();
        groupInfo.topic = group.getTopic();
        groupInfo.real_host_uid = group.getReal_host_uid();
        groupInfo.real_host_cid = group.getReal_host_cid();
        groupInfo.remark = group.getRemark();
        groupInfo.history = group.getHistory();
        groupInfo.isIdentityAble = Objects.equals(1, group.getIdentity_status());
        groupInfo.isGroupAtIdentity = isGroupAtIdentity();
        groupInfo.isGroupOnlyAdminAtIdentity = isGroupOnlyAdminAtIdentity();
        groupInfo.isGroupSettingOnlyRead = isOnlyReadGroupSetting();
        groupInfo.isAdminOrManagerSetRobot = isAdminAndManagerSettingRobot();
        groupInfo.isOpenGroupRobot = isOpenGroupRobot();
        groupInfo.isTopicEndRemind = isTopicEndRemind();
        groupInfo.gt_id = group.getGt_id();
        return groupInfo;
    }

    /**
     * A negative input gives the full 32-character two's-complement string. For example, -1
     * becomes 32 ones, so every flag that tests for "1" reads true.
     */
    public static String transformOnOff(int on_off) {
        return Integer.toBinaryString(on_off);
    }

    /**
     * Counts rightIndex from 1 at the last character. For data "101", index 1 gives "1", 2 gives
     * "0" and 3 gives "1", while 4 gives "0" because the computed index is negative. Null or empty
     * data gives "0". A rightIndex of 0 would point one past the end and throw, so callers pass 1
     * or more.
     */
    public static String getCharAt(String data, int rightIndex) {
        if (TextUtils.isEmpty(data)) {
            return "0";
        }
        int index = data.length() - rightIndex;
        return index >= 0 ? String.valueOf(data.charAt(index)) : "0";
    }

    public boolean isGroupAnonymous() {
        return Objects.equals("1", getCharAt(commonOnOff, 1));
    }

    public boolean isGroupOtherSearch() {
        return Objects.equals("1", getCharAt(commonOnOff, 2));
    }

    /**
     * Inverted flag: true when bit 3 is "0". This includes any on_off below 4, whose binary string
     * has fewer than three digits.
     */
    public boolean isApplyJoin() {
        return Objects.equals("0", getCharAt(commonOnOff, 3));
    }

    public boolean isGroupInnerSearch() {
        return Objects.equals("0", getCharAt(commonOnOff, 4));
    }

    public boolean isGroupSearchShowInSquare() {
        return Objects.equals("1", getCharAt(commonOnOff, 12));
    }

    public boolean isManageInviteJoin() {
        return Objects.equals("1", getCharAt(commonOnOff, 5));
    }

    public boolean isGroupOpenAuth() {
        return Objects.equals("1", getCharAt(commonOnOff, 13));
    }

    /**
     * Reads the same bit 13 as isGroupOpenAuth, but from a raw on_off value, leaving commonOnOff
     * untouched. For example, 4096 is "1" followed by twelve zeros and returns true.
     */
    public static boolean isGroupSecretMode(int ret_onoff) {
        return Objects.equals("1", getCharAt(transformOnOff(ret_onoff), 13));
    }

    public boolean hasGroupRules() {
        return Objects.equals("1", getCharAt(commonOnOff, 14));
    }

    public boolean isPrivateTopic() {
        return Objects.equals("0", getCharAt(commonOnOff, 15));
    }

    public boolean hasTopMsg() {
        return Objects.equals("1", getCharAt(commonOnOff, 17));
    }

    public boolean isOnlyOwnerOrManagerCanTopMsg() {
        return Objects.equals("1", getCharAt(commonOnOff, 16));
    }

    public boolean isGroupManageModify() {
        return Objects.equals("0", getCharAt(commonOnOff, 6));
    }

    public boolean isGroupAtAll() {
        return Objects.equals("1", getCharAt(commonOnOff, 7));
    }

    public boolean isGroupRelateEntity() {
        return Objects.equals("1", getCharAt(commonOnOff, 20));
    }

    public boolean isGroupDisableWords() {
        return Objects.equals("1", getCharAt(commonOnOff, 8));
    }

    /**
     * This and the other private readers serve only transform. The ones testing "0" are true
     * whenever on_off is too small to reach their bit.
     */
    private boolean isEnableOuterJoin() {
        return Objects.equals("0", getCharAt(commonOnOff, 11));
    }

    private boolean isGroupShare() {
        return Objects.equals("0", getCharAt(commonOnOff, 9));
    }

    private boolean isNewMemberSeeHistory() {
        return Objects.equals("0", getCharAt(commonOnOff, 10));
    }

    private boolean isGroupAtIdentity() {
        return Objects.equals("0", getCharAt(commonOnOff, 18));
    }

    private boolean isGroupOnlyAdminAtIdentity() {
        return Objects.equals("1", getCharAt(commonOnOff, 19));
    }

    private boolean isOnlyReadGroupSetting() {
        return Objects.equals("1", getCharAt(commonOnOff, 21));
    }

    private boolean isAdminAndManagerSettingRobot() {
        return Objects.equals("1", getCharAt(commonOnOff, 25));
    }

    private boolean isOpenGroupRobot() {
        return Objects.equals("0", getCharAt(commonOnOff, 26));
    }

    private boolean isTopicEndRemind() {
        return Objects.equals("0", getCharAt(commonOnOff, 27));
    }
}
