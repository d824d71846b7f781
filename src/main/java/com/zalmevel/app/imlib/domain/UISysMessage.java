/*
 * Holds one system notice (ids, title, text, a long time value and an attached MsgEntity) and
 * serializes it through a Parcel. The fields are read back in the same order writeToParcel emits
 * them.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.MsgEntity;

/**
 * A system notice as the notice list shows it.
 */
public class UISysMessage implements Parcelable {

    public String id;
    public long group;
    public String taskId;
    public String title;
    public String content;
    public long time;
    public MsgEntity entityInfo;

    public UISysMessage() {
    }

    protected UISysMessage(Parcel in) {
        id = in.readString();
        group = in.readLong();
        taskId = in.readString();
        title = in.readString();
        content = in.readString();
        time = in.readLong();
        // The entity is nested as a Parcelable and rebuilt with MsgEntity's class loader. A null
        // entity is written as a marker and read back as null.
        entityInfo = in.readParcelable(MsgEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(group);
        dest.writeString(taskId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeParcelable(entityInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild notices and arrays of notices from a Parcel.
     */
    public static final Creator<UISysMessage> CREATOR = new Creator<UISysMessage>() {
        @Override
        public UISysMessage createFromParcel(Parcel in) {
            return new UISysMessage(in);
        }

        @Override
        public UISysMessage[] newArray(int size) {
            return new UISysMessage[size];
        }
    };
}
