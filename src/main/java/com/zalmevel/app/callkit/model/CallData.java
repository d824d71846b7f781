/*
 * Builds call signalling messages. A private helper sets msgType and channelId, and each static
 * factory then adds only the fields its message type needs; every other field keeps the Java
 * default of null or 0. inviteUserMsg is the only factory that reads outside state. It copies the
 * member list, stamps the local media stack from VideoCallUtil and takes the group id from the
 * running CallService, if there is one. Because the type codes are strings, receivers must match
 * them as text.
 */
package com.zalmevel.app.callkit.model;

import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.utils.VideoCallUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Call signalling message, sent as JSON over the IM transport and strong reminds. msgType: 1
 * invite, 2 accept, 4 hang up, 5 switch to audio, 6 busy, 31 cancel, 32 refuse, 41 host mutes a
 * member, 42 host transfer, 43 host removes a member, 44/45 mute all / unmute all, 46/47 all
 * cameras off / on, 48 focus a member, 49 host ends the meeting.
 */
public class CallData {
    /**
     * msgType holds one of these codes as text, so compare them with equals, not ==.
     */
    public static final String TYPE_INVITE = "1";
    public static final String TYPE_ACCEPT = "2";
    public static final String TYPE_HANGOUT = "4";
    public static final String TYPE_SWITCH_AUDIO = "5";
    public static final String TYPE_BUSY = "6";
    public static final String TYPE_CANCEL = "31";
    public static final String TYPE_REFUSE = "32";
    public static final String TYPE_HOST_MUTE = "41";
    public static final String TYPE_HOST_TRANSFER = "42";
    public static final String TYPE_HOST_REMOVE = "43";
    public static final String TYPE_HOST_MUTE_ALL = "44";
    public static final String TYPE_HOST_CANCEL_MUTE_ALL = "45";
    public static final String TYPE_HOST_CLOSE_CAMERA_ALL = "46";
    public static final String TYPE_HOST_CANCEL_CLOSE_CAMERA_ALL = "47";
    public static final String TYPE_HOST_FOCUS = "48";
    public static final String TYPE_HOST_END_MEETING = "49";

    public String msgType;
    public String channelId;
    /** Call type as text: "1" audio, "2" video. */
    public String type;
    /** "1" one-to-one, "2" group. */
    public String sessionType;
    public ArrayList<User> memberList;
    public User starter;
    public User host;
    public User operatedUser;
    public String appId;
    public String token;
    /** The sender's media stack (VideoCallUtil.getVideoCallType()), sent with an invite. */
    public int videoCallType;
    /** Group of a group call; 0 for a one-to-one call. */
    public long targetGroupId;
    /** The sender, filled in on receipt. */
    public User me;

    /**
     * Base of every factory. The returned object carries only msgType and channelId, so a message
     * such as busy or cancel reaches the receiver with no members, users or keys.
     */
    private static CallData of(String msgType, String channelId) {
        CallData data = new CallData();
        data.msgType = msgType;
        data.channelId = channelId;
        return data;
    }

    public static CallData inviteUserMsg(User starter, List<User> memberList, int callType, String channelId,
                                         String appId, String token, User host, String sessionType) {
        CallData data = of(TYPE_INVITE, channelId);
        data.starter = starter;
        // Copies into a new list so that later changes to the caller's list leave the message
        // unchanged. The copy is shallow, so the User objects are shared. A null list becomes an
        // empty one rather than staying null.
        data.memberList = memberList == null ? new ArrayList<>() : new ArrayList<>(memberList);
        // callType is sent as text; for example 2 becomes "2", matching the "1"/"2" values
        // documented on type.
        data.type = String.valueOf(callType);
        data.appId = appId;
        data.token = token;
        data.host = host;
        data.sessionType = sessionType;
        // Records the sender's media stack at the moment the invite is built, not when it is sent.
        data.videoCallType = VideoCallUtil.getInstance().getVideoCallType();
        // the running call's group, so the callee rings it as a group call in that group
        CallService call = CallService.getInstance();
        // Both null checks lead to 0: with no running CallService, or with a call that has no chat
        // target, targetGroupId falls back to the one-to-one value.
        ChatTarget target = call == null ? null : call.getChatTarget();
        data.targetGroupId = target == null ? 0 : target.getGroupId();
        return data;
    }

    public static CallData acceptInvitation(String channelId) {
        return of(TYPE_ACCEPT, channelId);
    }

    public static CallData refuse(String channelId) {
        return of(TYPE_REFUSE, channelId);
    }

    public static CallData busy(String channelId) {
        return of(TYPE_BUSY, channelId);
    }

    public static CallData cancel(String channelId) {
        return of(TYPE_CANCEL, channelId);
    }

    public static CallData switchAudioCall(String channelId) {
        return of(TYPE_SWITCH_AUDIO, channelId);
    }

    public static CallData hangout(String channelId) {
        return of(TYPE_HANGOUT, channelId);
    }

    public static CallData hostMute(String channelId, User operatedUser, User host) {
        // Mute is the one member operation that carries the acting host along with operatedUser;
        // focus and remove send only operatedUser.
        CallData data = of(TYPE_HOST_MUTE, channelId);
        data.operatedUser = operatedUser;
        data.host = host;
        return data;
    }

    public static CallData hostMuteAll(String channelId) {
        return of(TYPE_HOST_MUTE_ALL, channelId);
    }

    public static CallData hostcancelMuteAll(String channelId) {
        return of(TYPE_HOST_CANCEL_MUTE_ALL, channelId);
    }

    public static CallData hostcloseCameraAll(String channelId) {
        return of(TYPE_HOST_CLOSE_CAMERA_ALL, channelId);
    }

    public static CallData hostcancelCloseCameraAll(String channelId) {
        return of(TYPE_HOST_CANCEL_CLOSE_CAMERA_ALL, channelId);
    }

    /**
     * The focused member travels in operatedUser; host is left null.
     */
    public static CallData hostfocusOther(String channelId, User operatedUser) {
        CallData data = of(TYPE_HOST_FOCUS, channelId);
        data.operatedUser = operatedUser;
        return data;
    }

    public static CallData hostendMeeting(String channelId) {
        return of(TYPE_HOST_END_MEETING, channelId);
    }

    public static CallData hostTransfer(String channelId, User operatedUser, User newHost) {
        // Here host holds the member who takes over, not the sender, while operatedUser is set
        // from its own argument.
        CallData data = of(TYPE_HOST_TRANSFER, channelId);
        data.operatedUser = operatedUser;
        data.host = newHost;
        return data;
    }

    public static CallData hostRemove(String channelId, User operatedUser) {
        CallData data = of(TYPE_HOST_REMOVE, channelId);
        data.operatedUser = operatedUser;
        return data;
    }
}
