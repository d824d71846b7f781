/*
 * Parcelable holder for a session's ext data. It moves across a Parcel as five strings followed by
 * one long, with no other conversion.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Session ext data: last operated message, sort id, pre-operation and draft data.
 */
public class ExtSessionInfo implements Parcelable {

    public String msg_id;
    public String msg_tm;
    public String sort_id;
    public String msg_data;
    public String draft_data;
    /**
     * The only numeric field; msg_tm, by contrast, is kept as a string.
     */
    public long draft_tm;

    public ExtSessionInfo() {
    }

    /**
     * Mirrors writeToParcel: msg_id, msg_tm, sort_id, msg_data and draft_data as strings, then
     * draft_tm as a long. Null strings come back as null.
     */
    protected ExtSessionInfo(Parcel in) {
        msg_id = in.readString();
        msg_tm = in.readString();
        sort_id = in.readString();
        msg_data = in.readString();
        draft_data = in.readString();
        draft_tm = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg_id);
        dest.writeString(msg_tm);
        dest.writeString(sort_id);
        dest.writeString(msg_data);
        dest.writeString(draft_data);
        dest.writeLong(draft_tm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtSessionInfo> CREATOR = new Creator<ExtSessionInfo>() {
        @Override
        public ExtSessionInfo createFromParcel(Parcel in) {
            return new ExtSessionInfo(in);
        }

        @Override
        public ExtSessionInfo[] newArray(int size) {
            return new ExtSessionInfo[size];
        }
    };
}
