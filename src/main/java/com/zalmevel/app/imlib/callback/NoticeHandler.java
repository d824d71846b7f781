/*
 * Base class for a push listener. The engine side calls one method per notice kind, and a subclass
 * overrides only the ones it needs; the rest stay empty. Failed messages are split into
 * single-chat and group lists, and group membership changes arrive as separate inviter, kick, exit
 * and destroy calls with the users involved.
 */
package com.zalmevel.app.imlib.callback;

import com.zalmevel.app.imlib.callback.result.GetDingMsgResult;
import com.zalmevel.app.imlib.callback.result.NotifyASyncHomeSessionResult;
import com.zalmevel.app.imlib.callback.result.NotifyDataReceiveStatus;
import com.zalmevel.app.imlib.callback.result.NotifyModGroupRelInfoResult;
import com.zalmevel.app.imlib.callback.result.NotifySetGroupTopMsgResult;
import com.zalmevel.app.imlib.callback.result.NotifySetUserSelfGroupInfoResult;
import com.zalmevel.app.imlib.callback.result.SessionExtData;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.model.Group;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.MsgEmojiReplyData;
import com.zalmevel.app.imlib.model.User;

import java.util.List;

/**
 * Receives the notices that the IM engine pushes. Every method does nothing by default; a
 * listener overrides the notices it cares about.
 */
public abstract class NoticeHandler {

    public void onNotifyDataReceiveStatus(NotifyDataReceiveStatus status) {
    }

    public void onNotifyFailedSingleMsgStatus(List<Message> failedMessages) {
    }

    public void onNotifyFailedGroupMsgStatus(List<Message> failedMessages) {
    }

    /**
     * Capitalised unlike its neighbours. An override must copy this name exactly, because a
     * differently cased method is a new method that is never called.
     */
    public void NotifySessionChange(NotifyASyncHomeSessionResult result) {
    }

    public void onNotifySessionExt(List<SessionExtData> data) {
    }

    public void onNotifySetUserSelfGroupInfo(NotifySetUserSelfGroupInfoResult result) {
    }

    public void onNotifySetGroupTopMsg(NotifySetGroupTopMsgResult result) {
    }

    /** Emoji replies set or taken back on messages (notice 452): the messages' replies as they now stand. */
    public void onNotifySetMsgEmojiReply(MsgEmojiReplyData data) {
    }

    /**
     * Same casing rule as NotifySessionChange: an override must use this exact name, or it is
     * never called.
     */
    public void NotifyModGroupRelInfo(NotifyModGroupRelInfoResult result) {
    }

    public void onGroupOnOff(long group_id, int flag, int on_off) {
    }

    public void onUnreadSumChanged(int num) {
    }

    public void onGroupNameChanged(long group_id, int groupType, String name) {
    }

    /**
     * The mask arrives as a plain int beside the new group info; subclasses must read it
     * themselves.
     */
    public void onGroupInfoChanged(GroupInfo info, int mask) {
    }

    public void onGroupApplyReply(long groupId, User deal, User applicant, long time) {
    }

    public void onPeopleInvited(Group group, User inviter, List<User> invitee) {
    }

    public void onPeopleBeKickGroup(Group group, User operator, List<User> userList) {
    }

    public void onGroupDestroyed(long groupId, long time, User operator) {
    }

    public void onPeopleExitGroup(Group group, User exitUser) {
    }

    /**
     * Despite the get prefix, this is a notice hook for the subclass to override, and it receives
     * the ding reply or notice. It is not a getter.
     */
    public void getDingMsgResult(GetDingMsgResult result) {
    }

    public void onUserTransportReceived(User user, String content) {
    }

    /** New single, group and system messages pushed by the engine. */
    public void onReceiveMessages(List<Message> messages) {
    }
}
