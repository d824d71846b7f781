/*
 * Read-only record of a pinned message's id, the pinning user and a time. It is parceled in the
 * order msgid, user, time, and compares so that sorting puts larger times first.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Brief of a pinned group message: its id, who pinned it and when (s).
 */
public class GroupTopMsgBriefInfo implements Comparable<GroupTopMsgBriefInfo>, Parcelable {

    private String msgid;
    private SimpleUser user;
    private long time;

    public GroupTopMsgBriefInfo() {
    }

    public String getMsgid() {
        return msgid;
    }

    public SimpleUser getUser() {
        return user;
    }

    public long getTime() {
        return time;
    }

    /** Most recently pinned first. */
    @Override
    public int compareTo(GroupTopMsgBriefInfo other) {
        // The arguments are swapped to get descending order. With this.time 100 and other.time
        // 200, Long.compare(200, 100) returns 1, so this entry sorts after the newer one; equal
        // times compare as 0. Long.compare avoids the overflow a subtraction of two longs could
        // hit.
        return Long.compare(other.time, time);
    }

    protected GroupTopMsgBriefInfo(Parcel in) {
        msgid = in.readString();
        user = in.readParcelable(SimpleUser.class.getClassLoader());
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgid);
        dest.writeParcelable(user, flags);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupTopMsgBriefInfo> CREATOR = new Creator<GroupTopMsgBriefInfo>() {
        @Override
        public GroupTopMsgBriefInfo createFromParcel(Parcel in) {
            return new GroupTopMsgBriefInfo(in);
        }

        @Override
        public GroupTopMsgBriefInfo[] newArray(int size) {
            return new GroupTopMsgBriefInfo[size];
        }
    };
}
