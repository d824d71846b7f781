package com.zalmevel.app.callkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything CallService and CallActivity need to run one call: type (1 audio, 2 video), the
 * chat it belongs to, members, starter/inviter/host, the media channel and its key, and the
 * current local switches.
 */
public class LaunchParams implements Parcelable {
    public int callType;
    public ChatTarget chatTarget;
    public String channelId;
    /** All members of the call, the local user included. */
    public ArrayList<User> memberList;
    public User starter;
    /** Who invited the local user (the local user itself when it starts the call). */
    public User inviter;
    public User host;
    /** "1" one-to-one, "2" group. */
    public String sessionType;
    public boolean multiUser;
    public String appId;
    public String token;
    /** "1" when the media server is a private deployment reached through ipList. */
    public String whetherPrivate;
    public List<String> ipList;
    public int mode;
    public String verifyDomainName;
    /** Accept at once when the call screen opens (answered from a notification). */
    public boolean autoHandle;
    public boolean mute;
    public boolean handsfree;
    public boolean isCameraCLose;

    public LaunchParams(int callType, ChatTarget chatTarget, User from, CallData callData) {
        MeetingHelper.refreshMe();
        this.callType = callType;
        this.chatTarget = chatTarget;
        this.inviter = from;
        if (callData != null) {
            channelId = callData.channelId;
            memberList = callData.memberList != null ? new ArrayList<>(callData.memberList) : new ArrayList<>();
            starter = callData.starter;
            host = callData.host != null ? callData.host : callData.starter;
            sessionType = callData.sessionType;
            appId = callData.appId;
            token = callData.token;
        } else {
            memberList = new ArrayList<>();
        }
        if (sessionType == null) {
            sessionType = memberList.size() > 2 ? "2" : "1";
        }
        multiUser = !"1".equals(sessionType);
        // video calls start on the loudspeaker, audio calls on the earpiece
        handsfree = callType == 2;
    }

    protected LaunchParams(Parcel in) {
        callType = in.readInt();
        chatTarget = in.readParcelable(ChatTarget.class.getClassLoader());
        channelId = in.readString();
        memberList = in.createTypedArrayList(User.CREATOR);
        starter = in.readParcelable(User.class.getClassLoader());
        inviter = in.readParcelable(User.class.getClassLoader());
        host = in.readParcelable(User.class.getClassLoader());
        sessionType = in.readString();
        multiUser = in.readByte() != 0;
        appId = in.readString();
        token = in.readString();
        whetherPrivate = in.readString();
        ipList = in.createStringArrayList();
        mode = in.readInt();
        verifyDomainName = in.readString();
        autoHandle = in.readByte() != 0;
        mute = in.readByte() != 0;
        handsfree = in.readByte() != 0;
        isCameraCLose = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callType);
        dest.writeParcelable(chatTarget, flags);
        dest.writeString(channelId);
        dest.writeTypedList(memberList);
        dest.writeParcelable(starter, flags);
        dest.writeParcelable(inviter, flags);
        dest.writeParcelable(host, flags);
        dest.writeString(sessionType);
        dest.writeByte((byte) (multiUser ? 1 : 0));
        dest.writeString(appId);
        dest.writeString(token);
        dest.writeString(whetherPrivate);
        dest.writeStringList(ipList);
        dest.writeInt(mode);
        dest.writeString(verifyDomainName);
        dest.writeByte((byte) (autoHandle ? 1 : 0));
        dest.writeByte((byte) (mute ? 1 : 0));
        dest.writeByte((byte) (handsfree ? 1 : 0));
        dest.writeByte((byte) (isCameraCLose ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LaunchParams> CREATOR = new Creator<LaunchParams>() {
        @Override
        public LaunchParams createFromParcel(Parcel in) {
            return new LaunchParams(in);
        }

        @Override
        public LaunchParams[] newArray(int size) {
            return new LaunchParams[size];
        }
    };
}
