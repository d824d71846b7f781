/*
 * Describes one topic group by id and name plus a checked flag, and parcels the three in that
 * order. UIMessage.setRelTopicGroups creates instances with only groupId set, leaving groupName
 * null and checked false.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic group a message was forwarded to; checked when chosen in the reply draft.
 */
public class RelTopicGroupModel implements Parcelable {

    public String groupId;
    public String groupName;
    public boolean checked;

    public RelTopicGroupModel() {
    }

    protected RelTopicGroupModel(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false. Any non-zero byte reads back
        // as true.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeByte(checked ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelTopicGroupModel> CREATOR = new Creator<RelTopicGroupModel>() {
        @Override
        public RelTopicGroupModel createFromParcel(Parcel in) {
            return new RelTopicGroupModel(in);
        }

        @Override
        public RelTopicGroupModel[] newArray(int size) {
            return new RelTopicGroupModel[size];
        }
    };
}
