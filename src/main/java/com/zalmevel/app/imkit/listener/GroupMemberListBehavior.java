/*
 * Callbacks a group-member list raises to its host: asking for a refresh, handing back loaded
 * members with their chat target, and reporting member, item and add clicks.
 */
package com.zalmevel.app.imkit.listener;

import android.view.View;

import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupMember;

import java.util.List;

public interface GroupMemberListBehavior {
    void refreshGroupMember();

    void onReturnInfo(List<GroupMember> groupMemberList, ChatTarget chatTarget);

    void onClickGroupMember(GroupMember groupMember);

    void onClickAddGroupMember();

    void onItemClick(View v, GroupMember groupMember);
}
