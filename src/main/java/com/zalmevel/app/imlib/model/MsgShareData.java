/*
 * Holds a share card's int kind and five string fields publicly and parcels them in a fixed order,
 * the int first.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Share card data of a message (share_type 1 user card, otherwise group/topic share).
 */
public class MsgShareData implements Parcelable {

    /**
     * Only the int field; its default 0 stays if never set.
     */
    public int share_type;
    public String s_groupId;
    public String s_groupName;
    public String share_cid;
    public String share_uid;
    public String share_name;

    public MsgShareData() {
    }

    /**
     * Reads the int and then the five strings in writeToParcel's order; reading a string where the
     * int was written would corrupt every later field.
     */
    protected MsgShareData(Parcel in) {
        share_type = in.readInt();
        s_groupId = in.readString();
        s_groupName = in.readString();
        share_cid = in.readString();
        share_uid = in.readString();
        share_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(share_type);
        dest.writeString(s_groupId);
        dest.writeString(s_groupName);
        dest.writeString(share_cid);
        dest.writeString(share_uid);
        dest.writeString(share_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgShareData> CREATOR = new Creator<MsgShareData>() {
        @Override
        public MsgShareData createFromParcel(Parcel in) {
            return new MsgShareData(in);
        }

        @Override
        public MsgShareData[] newArray(int size) {
            return new MsgShareData[size];
        }
    };
}
