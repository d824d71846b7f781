/*
 * Carries one entry of a forwarded chat record in public fields and parcels them in a fixed order
 * that the parcel constructor mirrors. MsgObject parcels lists of these with writeTypedList and
 * CREATOR. UIMessage parcels them with writeList and readArrayList. The class works with both.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One message inside a forwarded chat record.
 */
public class UIChatRecord implements Parcelable {

    public UserInfo sender;
    public boolean anonymous;
    public int messageType;
    public String tf;
    public String content;
    public long moduleType;
    public int msgShareType;
    public String groupId;
    public List<AtLink> atLinkList;

    public UIChatRecord() {
    }

    protected UIChatRecord(Parcel in) {
        sender = in.readParcelable(UserInfo.class.getClassLoader());
        anonymous = in.readByte() != 0;
        messageType = in.readInt();
        tf = in.readString();
        content = in.readString();
        moduleType = in.readLong();
        msgShareType = in.readInt();
        groupId = in.readString();
        // atLinkList goes out with writeList, which tags each element with its type. It comes back
        // through readArrayList using AtLink's loader, and a null list stays null.
        atLinkList = in.readArrayList(AtLink.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sender, flags);
        dest.writeByte(anonymous ? (byte) 1 : (byte) 0);
        dest.writeInt(messageType);
        dest.writeString(tf);
        dest.writeString(content);
        dest.writeLong(moduleType);
        dest.writeInt(msgShareType);
        dest.writeString(groupId);
        dest.writeList(atLinkList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UIChatRecord> CREATOR = new Creator<UIChatRecord>() {
        @Override
        public UIChatRecord createFromParcel(Parcel in) {
            return new UIChatRecord(in);
        }

        @Override
        public UIChatRecord[] newArray(int size) {
            return new UIChatRecord[size];
        }
    };
}
